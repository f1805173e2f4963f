/*
 * Checks the modem dump history screen, which lists the lines of a history file read through the
 * misys service. rows() builds the activity and copies its list adapter's items in order. The file
 * is seeded in IMiSysImpl.Stub.Proxy.FILES. The test that first calls Phone.vendorServices gets
 * the lines back last line first, and the one that does not gets an empty list.
 */
package com.alravio.catchlog.screens;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.alravio.catchlog.Phone;
import com.alravio.catchlog.R;
import com.alravio.catchlog.kernel.MdHistoryShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.IMiSysImpl;

/** The modem dump history, read from the misys service. */
@RunWith(RobolectricTestRunner.class)
public class MdHistoryShowTest {
    private static List<String> rows() {
        // The adapter is read straight after setup(), so the history must be loaded while the
        // activity is created.
        MdHistoryShowActivity a = Robolectric.buildActivity(MdHistoryShowActivity.class).setup().get();
        ListAdapter adapter = a.<android.widget.ListView>findViewById(R.id.rv_warning_info).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
        return rows;
    }

    @Test
    public void listsTheHistoryNewestFirst() {
        Phone.vendorServices();
        // Lines stored in the order first, second, third come back reversed.
        IMiSysImpl.Stub.Proxy.FILES.put("/data/vendor/diag/md_history", "first\nsecond\nthird\n");
        assertEquals(List.of("third", "second", "first"), rows());
    }

    @Test
    public void isEmptyWhenTheServiceIsAbsent() {
        // The same file, but without Phone.vendorServices the screen finds no service and lists
        // nothing.
        IMiSysImpl.Stub.Proxy.FILES.put("/data/vendor/diag/md_history", "first\n");
        assertEquals(List.of(), rows());
    }
}
