/*
 * Shows a list of LogItem rows in a RecyclerView and hands row taps back to the caller. The view
 * type is the item's own type: 0 inflates the check-box layout and any other value inflates the
 * title/value layout. Binding then fills whichever holder was made. The caller must assign items
 * before the adapter is used. The adapter shares that list and writes back to it, because a tap on
 * a type-0 row flips that item's checked flag in place. The ItemClickListener can be set at any
 * time, since it is read only when a tap happens.
 */
package com.alravio.catchlog.modem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.catchlog.R;

import java.util.List;

public class LogItemAdapter extends RecyclerView.Adapter{

    /**
     * Set from outside. getItemCount dereferences it directly, so it must be non-null before the
     * RecyclerView asks for a count.
     */
    public List<LogItem> items;
    public Context context;
    public ItemClickListener itemClickListener;

    /**
     * Each callback gets the tapped view, its adapter position and the row's item, so the caller
     * can open the matching editor.
     */
    public interface ItemClickListener {
        void onCheckBoxClick(View view, int position, LogItem item);
        void onRadioGroupClick(View view, int position, LogItem item);
        void onFileSelectionClick(View view, int position, LogItem item);
        void onEditTextClick(View view, int position, LogItem item);
    }

    public LogItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        LogItem item = items.get(position);
        return item.type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        LogItem item = items.get(position);
        // The holder class, not item.type, decides what is bound, so the two checks always agree
        // with onCreateViewHolder.
        if (holder instanceof CheckBoxViewHolder) {
            CheckBoxViewHolder checkBoxHolder = (CheckBoxViewHolder) holder;
            checkBoxHolder.titleView.setText(item.title);
            checkBoxHolder.checkBox.setChecked(item.checked);
            Log.d("a","onBindViewHolder: CheckBoxViewHolder");

        }else if (holder instanceof TextViewHolder) {
            TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.titleView.setText(item.title);
            textHolder.valueView.setText(item.value);
        }
        // A fresh listener is attached on each bind and captures this bind's item and position,
        // replacing any earlier one on a recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing at all, and a check-box row is not flipped
                // either.
                if (itemClickListener != null) {
                    // Row types: 0 check box (flipped here, then reported), 1 radio choice, 2
                    // number field, 3 file.
                    if (item.type == 0) {
                        // The flag is flipped before notifying, so the rebind shows the new state
                        // and the callback sees it too. For example, unchecked becomes checked,
                        // the box redraws ticked, and onCheckBoxClick receives checked == true.
                        item.checked = !item.checked;
                        notifyItemChanged(position);
                        itemClickListener.onCheckBoxClick(v, position, item);
                    } else if (item.type == 1) {
                        itemClickListener.onRadioGroupClick(v, position, item);
                    } else if (item.type == 3) {
                        itemClickListener.onFileSelectionClick(v, position, item);
                    } else {
                        itemClickListener.onEditTextClick(v, position, item);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is the only view type that gets the check-box layout.
        if (viewType == 0) {
            Log.d("a","onCreateViewHolder: ");
            View view = LayoutInflater.from(context).inflate(R.layout.item_log, parent, false);
            return new CheckBoxViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_extra_log, parent, false);
            return new TextViewHolder(view);
        }
    }

    /**
     * Takes effect without rebinding, because each click reads the field at tap time.
     */
    public void setItemOnClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Caches the title and check box of item_log so binding skips the view lookups.
     */
    public static class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final CheckBox checkBox;
        public CheckBoxViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.checkBoxTitle);
            checkBox = itemView.findViewById(R.id.checkBox);

        }

    }
    /**
     * Caches the title and value views of item_extra_log for every non-check-box row.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView valueView;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
        }
    }

}
