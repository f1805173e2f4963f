/*
 * A Filter for a suggestions adapter. owner is cast to both SuggestionsAdapter and
 * BaseCursorAdapter, so it must be both, even though CursorOwner declares nothing. As with any
 * android.widget.Filter, performFiltering runs on a worker thread and passes a cursor through
 * FilterResults to publishResults on the UI thread, which hands it to the adapter's b.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.widget.Filter;

import androidx.appcompat.widget.SuggestionsAdapter;

import java.util.Objects;

public class SuggestionsFilter extends Filter {
    public CursorOwner owner;

    public interface CursorOwner {
    }

    public SuggestionsFilter(CursorOwner owner) {
        this.owner = owner;
    }

    @Override
    public CharSequence convertResultToString(Object obj) {
        SuggestionsAdapter adapter = (SuggestionsAdapter) this.owner;
        Cursor cursor = (Cursor) obj;
        return adapter.c(cursor);
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        Cursor cursor = null;
        SuggestionsAdapter adapter = (SuggestionsAdapter) this.owner;
        Objects.requireNonNull(adapter);
        String query = charSequence == null ? "" : charSequence.toString();
        // 0 is View.VISIBLE. Unless adapter.l and its window are both visible, no query runs and
        // the results come back empty with a count of 0.
        if (adapter.l.getVisibility() != 0 || adapter.l.getWindowVisibility() != 0) {
            cursor = null;
        } else {
            try {
                cursor = adapter.g(adapter.m, query, 50);
                if (cursor != null) {
                    // Asks for the count while still on the filtering thread; the count is read
                    // again below when the results are filled.
                    cursor.getCount();
                } else {
                    cursor = null;
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
        FilterResults filterResults = new FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        CursorOwner adapter = this.owner;
        Cursor cursor = ((BaseCursorAdapter) adapter).cursor;
        Object values = filterResults.values;
        // A null result keeps the current cursor, and the cursor already held is not handed over a
        // second time.
        if (values != null && values != cursor) {
            SuggestionsAdapter suggestionsAdapter = (SuggestionsAdapter) adapter;
            Cursor newCursor = (Cursor) values;
            suggestionsAdapter.b(newCursor);
        }
    }
}
