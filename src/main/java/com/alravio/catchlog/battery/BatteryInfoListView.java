/*
 * A ListView that owns one BatteryInfoAdapter, created and attached in the constructor. setData
 * replaces the adapter's list and notifyData redraws it, so callers set the data first and then
 * notify. Each row shows a triple's first value as its title and its third value as its value; the
 * second value is never shown.
 */
package com.alravio.catchlog.battery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.catchlog.R;

import java.util.List;

import unnamed.StringTriple;

public class BatteryInfoListView extends ListView {

    private Context mContext;
    private BatteryInfoAdapter mAdapter;


    public BatteryInfoListView(Context context) {
        // Delegates to the two-argument constructor, which creates and attaches the adapter.
        this(context, null);
    }


    public class BatteryInfoAdapter extends BaseAdapter {

        public List<StringTriple> items;

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only once; the holder cached in the view's tag reuses the two text
            // views when a row is recycled.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_battery_info_listview, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.i_text_view);
                holder.valueView = (TextView) convertView.findViewById(R.id.f_text_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StringTriple info = items == null ? null : items.get(position);
            if(info != null){
                holder.titleView.setText(info.first);
                holder.valueView.setText(info.third);
            }
            return convertView;
        }


        public class ViewHolder {
            public TextView titleView;
            public TextView valueView;
        }
    }

    public void notifyData() {
        if(mAdapter!=null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only swaps the list reference without redrawing; notifyData must follow for the change to
     * show.
     */
    public void setData(List<StringTriple> items) {
        if(mAdapter != null) {
            mAdapter.items = items;
        }
    }

    public BatteryInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mAdapter = new BatteryInfoAdapter();
        setAdapter(mAdapter);
    }


}
