/*
 * Shows the minidump history file as a list with the newest line first. onCreate fetches the lines
 * synchronously through readMinidumpHistory before building a simple ArrayAdapter over them. That
 * method looks up the system service over binder and reads the file from the diag directory
 * through it. It returns an empty list when the service is missing or the read fails.
 */
package com.alravio.catchlog.kernel;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alravio.catchlog.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.IMiSysImpl;

public class MdHistoryShowActivity extends Activity {
    private static final String TAG = "MdHistoryShowActivity";
    private static final String DIR_VENDOR_DIAG = "/data/vendor/diag/";
    private ListView mWarningInfoListView;
    /**
     * Set by readMinidumpHistory. It stays null if the lookup throws or finds no binder.
     */
    private IMiSysImpl miSysImpl = null;
    private static final String INTERFACE_NAME_AIDL = "vendor.xiaomi.hardware.misys.common.IMiSysImpl";
    private ArrayList<String> dataList;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_md_history);
        mWarningInfoListView = findViewById(R.id.rv_warning_info);
        // Runs on the main thread before the adapter exists, so the list is complete when first
        // shown and is not refreshed afterwards.
        dataList = readMinidumpHistory();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dataList);
        mWarningInfoListView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private ArrayList<String> readMinidumpHistory() {
        ArrayList<String> dataList = new ArrayList<>();
        try {
            Class serviceManager = Class.forName("android.os.ServiceManager");
            String serviceName = IMiSysImpl.DESCRIPTOR + "/default";
            Object service = serviceManager.getConstructor().newInstance();
            Method waitForDeclaredService = serviceManager.getMethod("waitForDeclaredService", String.class);
            IBinder binder = (IBinder) waitForDeclaredService.invoke(service, serviceName);
            // Use the in-process implementation if present, otherwise wrap the remote binder
            IMiSysImpl impl;
            if (null == binder) {
                impl = null;
            } else {
                // A binder living in this process returns its own implementation; otherwise calls
                // go through a proxy over the binder.
                IInterface localInterface = binder.queryLocalInterface(IMiSysImpl.DESCRIPTOR);
                if (localInterface instanceof IMiSysImpl) {
                    impl = (IMiSysImpl) localInterface;
                } else {
                    impl = new IMiSysImpl.Stub.Proxy(binder);
                }
            }
            miSysImpl = impl;
            if (miSysImpl != null) {
                Log.d(TAG, "IBlackboxImpl init success");
            } else {
                Log.e(TAG, "IBlackboxImpl init failed");
            }
        } catch (NoSuchMethodError nosuchMethodError) {
            nosuchMethodError.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        // Without the service the empty list is returned and the screen shows no rows.
        if (null != miSysImpl) {
            try {
                String fileName = "md_history";
                String content = miSysImpl.readFile(DIR_VENDOR_DIAG, fileName);
                // Splitting on newline and then reversing means a file holding lines a, b and c
                // lists c, b, a. A trailing newline adds no empty row, since split drops trailing
                // empty strings.
                String[] lines = content.split("\n");
                Collections.addAll(dataList, lines);
                Collections.reverse(dataList);
            } catch (RemoteException e) {
                Log.d(TAG, "MiSysReadFile of IMiSysImpl is error!");
            }
        }
        return dataList;
    }
}
