/*
 * These tests feed the battery screen a data file naming value files in a temporary folder. They
 * check that only readable values become rows and that a change on disk shows up after the
 * screen's next read.
 */
package com.alravio.catchlog.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alravio.catchlog.R;
import com.alravio.catchlog.battery.BatteryInfoActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.StringTriple;

/**
 * Battery screen (code 6485). This host has no battery nodes, so the data file the app reads
 * (assets/battery_info.xml) names temporary files here, and one path that does not exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryInfoTest.BatteryData.class)
public class BatteryInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The shadow is built by Robolectric, so the test passes the XML through this static field.
     * Each test sets it before building the activity.
     */
    static String xml;

    /** The app's assets, with the battery data file given by the test. */
    @Implements(AssetManager.class)
    public static class BatteryData extends ShadowArscAssetManager14 {
        @RealObject
        AssetManager real;

        @Implementation
        protected InputStream open(String name) throws IOException {
            // Only battery_info.xml is replaced. Any other asset name goes to the real
            // AssetManager.open.
            if (name.equals("battery_info.xml")) return new ByteArrayInputStream(xml.getBytes());
            return Shadow.directlyOn(real, AssetManager.class, "open", ClassParameter.from(String.class, name));
        }
    }

    private static String entry(String name, String path) {
        return "<BatteryData><name>" + name + "</name><path>" + path + "</path></BatteryData>";
    }

    private static List<String> rows(ListView list) {
        // The main looper is run first, so updates posted from the background read reach the
        // adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            StringTriple t = (StringTriple) adapter.getItem(i);
            // Each item's first field is the entry's name and its third field is the value read
            // from the file.
            rows.add(t.first + "=" + t.third);
        }
        return rows;
    }

    @Test
    public void showsTheReadableValuesAndRereadsThemEverySecond() throws Exception {
        File capacity = tmp.newFile("capacity");
        Files.writeString(capacity.toPath(), "87\n");
        // The Temperature path does not exist, so only Capacity may appear as a row.
        xml = "<BatteryInfo>" + entry("Capacity", capacity.getPath()) + entry("Temperature", tmp.getRoot() + "/temp")
                + "</BatteryInfo>";
        ActivityController<BatteryInfoActivity> screen = Robolectric.buildActivity(BatteryInfoActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.battery_listview);
        // The first read happens off the main thread, so the test polls for up to 100 × 20 ms, or
        // 2 s, until a row appears.
        for (int i = 0; i < 100 && rows(list).isEmpty(); i++) Thread.sleep(20);
        assertEquals(List.of("Capacity=87"), rows(list));

        Files.writeString(capacity.toPath(), "86\n");
        // This sleep of 1.5 s real time lets at least one more one-second reread happen after the
        // file changes.
        Thread.sleep(1500);
        assertEquals(List.of("Capacity=86"), rows(list));
        screen.destroy();
    }
}
