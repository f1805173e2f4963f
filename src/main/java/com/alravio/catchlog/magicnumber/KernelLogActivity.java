/*
 * Screen for the kernel and logcat offline log options. It has a list of two option rows, a logcat
 * filter field, and buttons to start the mtdoopslog service, delete collected logs, or copy them
 * to shared storage. onCreate builds data, views and listeners in that order, then starts a
 * HandlerThread whose handler does the delete and copy work off the main thread. The confirm
 * dialogs post MSG_DEL or MSG_OUT_PUT to that handler, and results come back as toasts through
 * runOnUiThread. Stopping the screen finishes it, and onDestroy stops the worker.
 */
package com.alravio.catchlog.magicnumber;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.catchlog.CitApplication;
import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.LogCollector;
import unnamed.KernelLogOption;
import unnamed.LogcatSettings;
import unnamed.OfflineLogConfig;
import unnamed.ToastUtils;

public class KernelLogActivity extends BaseActivity {
    static final String TAG = "KernelLogActivity";
    /**
     * Local log directory, which is the source for both the delete and the output operations.
     */
    private static final String FILE_LOG = "/data/local/log";
    private static final String FILE_LOGCAT_FILTER_CFG_SHORT = "keyword_logcat.cfg";
    /**
     * Logcat filter config inside the local log directory. initUI shows its text, and deletion
     * keeps any file with this short name.
     */
    private static final String FILE_LOGCAT_FILTER_CFG = FILE_LOG + "/" + FILE_LOGCAT_FILTER_CFG_SHORT;
    /**
     * Shared-storage copy target. Output replaces its files with those of the local log directory,
     * and delete clears its files.
     */
    private static final String FILE_LOG_SDCARD = "/sdcard/ExampleVendor/offlinelog";
    private ListView mListView;
    private LogAdapter mAdapter;
    private CommonToolbar mCommonBar;
    private Button mBtnDel;
    private List<OfflineLogConfig> mDataList;
    private TextView mTvFilter;
    EditText mEtFilter;
    private Button mBtnGet;
    private Button mBtnOut;
    /**
     * Message codes checked by mWorkHandler, which handles only these two.
     */
    private static int MSG_DEL = 1001;
    private static int MSG_OUT_PUT = 1002;
    /**
     * Handler on the looper of mHandlerThread. It is created at the end of onCreate and nulled in
     * onDestroy.
     */
    private Handler mWorkHandler;
    private HandlerThread mHandlerThread;

    /**
     * Binds each OfflineLogConfig in mDataList to a row with a checkbox, a help field and a size
     * field. The constructor argument is ignored.
     */
    public class LogAdapter extends BaseAdapter {
        public final KernelLogActivity activity = KernelLogActivity.this;

        public LogAdapter(Object o) {
        }

        public class ViewHolder {
            public CheckBox checkBox;
            public EditText helpEdit;
            public EditText valueEdit;
            public SizeTextWatcher watcher;
        }

        @Override
        public int getCount() {
            return null == mDataList ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null == mDataList ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no view is offered for reuse. Its child views are cached
            // in a ViewHolder tag so later binds skip findViewById.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(KernelLogActivity.this).inflate(R.layout.item_offline_log_layout, null);
                holder.checkBox = convertView.findViewById(R.id.cb_offline_log);
                holder.helpEdit = convertView.findViewById(R.id.tv_content_offline_log);
                holder.valueEdit = convertView.findViewById(R.id.et_detail_offline_log);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            OfflineLogConfig item = (OfflineLogConfig) getItem(position);
            if (null != item) {
                holder.checkBox.setText(item.getTitle());
                boolean enabled = item.isEnabled();
                if (enabled) {
                    holder.checkBox.setChecked(enabled);
                }
                String sizeProperty = item.getSizeProperty();
                // With no stored size property, the item's size is reset to its default and the
                // field shows that number. Otherwise the stored text is shown as is.
                if (sizeProperty == null || sizeProperty.isEmpty()) {
                    item.setSize(item.getDefaultSize());
                    holder.valueEdit.setText(String.valueOf(item.getDefaultSize()));
                } else {
                    holder.valueEdit.setText(sizeProperty);
                }
                // sizeText mirrors the field text as bound, and the cursor is moved to the end so
                // typing appends.
                item.sizeText = holder.valueEdit.getText().toString();
                holder.valueEdit.setSelection(holder.valueEdit.getText().toString().length());
                // One watcher per row view: a view shown again keeps the one it has.
                if (holder.watcher == null) {
                    holder.watcher = new SizeTextWatcher(this, holder);
                    holder.valueEdit.addTextChangedListener(holder.watcher);
                }
                // Records which row position this field currently shows. A recycled view gets the
                // new position on each bind.
                holder.valueEdit.setTag(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(KernelLogActivity.this);
                // Click and check listeners are replaced on every bind, so a recycled row acts on
                // the item it shows now, not the one it was created for.
                holder.helpEdit.setOnClickListener(new MessageDialogClickListener(this, builder));
                holder.checkBox.setOnCheckedChangeListener(new OfflineLogSwitchListener(this, item));
            }
            return convertView;
        }
    }

    private void initData() {
        // Fixed two-row list with the kernel log option first, then logcat settings. The adapter
        // reads this list directly, so it must exist before initUI sets the adapter.
        mDataList = new ArrayList<>();
        OfflineLogConfig kernelLogOption = new KernelLogOption();
        OfflineLogConfig logcatOption = new LogcatSettings();
        mDataList.add(kernelLogOption);
        mDataList.add(logcatOption);
    }

    private void initUI() {
        mCommonBar = findViewById(R.id.tv_cit_title);
        // Toolbar setup is posted to the view's queue, so it runs on the main thread after the
        // current onCreate work.
        mCommonBar.post(new Runnable() {
            @Override
            public void run() {
                mCommonBar.setLeftText(description());
                mCommonBar.setOptionMenuVisible(false);
                mCommonBar.setNavigationViewClickable(false);
            }
        });

        mListView = findViewById(R.id.lv_cit_offline_log);
        mAdapter = new LogAdapter(null);
        mListView.setAdapter(mAdapter);
        mTvFilter = findViewById(R.id.tv_filter_tips);
        mEtFilter = findViewById(R.id.et_offline_filter_log);
        mBtnGet = findViewById(R.id.btn_get_offline_log);
        mBtnDel = findViewById(R.id.btn_del_offline_log);
        mBtnOut = findViewById(R.id.btn_out_put_offline_log);
        File file = new File(FILE_LOGCAT_FILTER_CFG);
        // One read of up to 1024 bytes is decoded as GBK, so a 1500-byte file shows at most its
        // first 1024 bytes. A missing or empty file leaves the field blank.
        if (file.exists() && file.length() != 0) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[1024];
                int len = in.read(buffer);
                String s = new String(buffer, 0, len, "GBK");
                mEtFilter.setText(s);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            mEtFilter.setText("");
        }
    }

    private void setListeners() {
        // One builder is shared by the Get, Delete and Output dialogs. Each click overwrites its
        // message and buttons before create(). The filter tips take their own, with no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mTvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(KernelLogActivity.this);
                // The format call fills the tips string's placeholders with 1 and 2.
                builder.setMessage(String.format(CitApplication.getApp().getString(R.string.filter_tips_top_to_bottom),1,2));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        mBtnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog;
                Log.i(TAG, "Output mtdoops log to " + FILE_LOG);
                builder.setMessage(CitApplication.getApp().getString(R.string.kernel_log_dialog_message))
                        .setPositiveButton(CitApplication.getApp().getString(R.string.str_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Setting ctl.start asks Android's init to start the service
                                    // named mtdoopslog, and init starts it on its own without this
                                    // call waiting. If the set throws, the Throwable is only
                                    // logged and the toast is skipped, because the toast line
                                    // comes after the set.
                                    SystemProperties.set("ctl.start", "mtdoopslog");
                                    Toast.makeText(getApplicationContext(),CitApplication.getApp().getString(R.string.kernel_log_toast), Toast.LENGTH_SHORT).show();
                                    Log.i(TAG, "Call System Service mtdoopslog.");
                                } catch (Throwable t) {
                                    Log.i(TAG, "Call System Service mtdoopslog failed");
                                    t.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(CitApplication.getApp().getString(R.string.str_negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog = builder.create();
                dialog.show();
            }
        });
        mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Delete local offline log");
                AlertDialog dialog = null;
                builder.setMessage(CitApplication.getApp().getString(R.string.offline_delete_message))
                        .setPositiveButton(CitApplication.getApp().getString(R.string.str_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This toast shows as soon as the user confirms; the worker
                                // reports its own result afterwards.
                                ToastUtils.showToast(R.string.offline_delect_toast_result, getApplicationContext(), Toast.LENGTH_SHORT);
                                mWorkHandler.sendEmptyMessage(MSG_DEL);
                            }
                        })
                        .setNegativeButton(CitApplication.getApp().getString(R.string.str_negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog = builder.create();
                dialog.show();
            }
        });
        mBtnOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Output local offline log");
                AlertDialog dialog = null;
                builder.setMessage(CitApplication.getApp().getString(R.string.offline_output_message))
                        .setPositiveButton(CitApplication.getApp().getString(R.string.str_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToastUtils.showToast(R.string.offline_output_toast, getApplicationContext(), Toast.LENGTH_SHORT);
                                mWorkHandler.sendEmptyMessage(MSG_OUT_PUT);
                            }
                        })
                        .setNegativeButton(CitApplication.getApp().getString(R.string.str_negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Deletes every file under src but keeps all directories, src included. For example, a tree
     * log/a/b.txt loses b.txt while log and a remain. Returns false only for a missing src or a
     * plain file that fails to delete; a directory returns true whatever its children return.
     */
    private boolean delFiles(File src) throws IOException {
        if (!src.exists()) {
            return false;
        }
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            if (children == null) {
                return true;
            }
            for (File child : children) {
                delFiles(child);
            }
        } else {
            return src.delete();
        }
        return true;
    }

    /**
     * Same walk as delFiles, except that any file whose name equals filterName is kept at every
     * depth, so a keyword_logcat.cfg inside a subdirectory also survives.
     */
    private boolean delFilesExceptCertainFile(File src, String filterName) throws IOException {
        if (!src.exists()) {
            return false;
        }
        if (src.isDirectory()) {
            File[] children = src.listFiles();
            if (children == null) {
                return true;
            }
            for (File child : children) {
                delFilesExceptCertainFile(child, filterName);
            }
        } else {
            return !src.getName().equals(filterName) ? src.delete() : true;
        }
        return true;
    }

    /**
     * Recursive copy. Missing destination directories are created through
     * LogCollector.mkdirsWithPermissions with mode 0777, and existing destination files are
     * overwritten. A per-file IOException is printed and passed on to the caller; this returns
     * false only when src does not exist.
     */
    private boolean copyFolder(File src, File dest) throws IOException {
        if (src.exists()) {
            if (src.isDirectory()) {
                if (!dest.exists()) {
                    LogCollector.mkdirsWithPermissions(dest, 0777, -1, -1);
                }
                String list[] = src.list();
                // A listing that fails counts as success with nothing copied.
                if (null == list)
                    return true;
                int length = list.length;
                for (int i = 0; i < length; i++) {
                    // Each child keeps its name under dest, so the tree is mirrored: a/b.txt under
                    // src is copied to a/b.txt under dest.
                    File srcChild = new File(src, list[i]);
                    File destChild = new File(dest, list[i]);
                    copyFolder(srcChild, destChild);
                }
            } else {
                try (InputStream in = new FileInputStream(src);
                     OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    // read returns -1 at end of file, which ends the loop, and each write copies
                    // only the len bytes actually read.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String description() {
        // Title that initUI shows on the toolbar.
        return CitApplication.getApp().getString(R.string.kernel_log_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. initUI needs mDataList for the adapter, and setListeners needs the
        // views found by initUI. The handler is created last, and it is in place before any dialog
        // button can post to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kernel_log);
        Log.d(TAG, "** onCreate **");
        initData();
        initUI();
        setListeners();
        mHandlerThread = new HandlerThread("workThread");
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, new StringBuilder("**currentThread().getName: ").append(Thread.currentThread().getName())
                        .append(",currentThread().getId: ")
                        .append(Thread.currentThread().getId())
                        .append(",get msg: ")
                        .append(msg.what)
                        .toString());
                // Runs on workThread, so file deletion and copying do not block the UI. Every
                // toast from here is posted back with runOnUiThread.
                if (msg.what == MSG_DEL) {
                    File logFile = new File(FILE_LOG);
                    File sdCardLogFile = new File(FILE_LOG_SDCARD);
                    try {
                        // && short-circuits, so the sdcard tree is left alone when the local
                        // delete returns false. The success toast needs that to return true and the
                        // sdcard copy deleted or never made. A false result with no exception shows
                        // no result toast at all.
                        if (delFilesExceptCertainFile(logFile, FILE_LOGCAT_FILTER_CFG_SHORT) && (delFiles(sdCardLogFile) || !sdCardLogFile.exists())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(R.string.offline_delect_toast_result_success, CitApplication.getApp(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // An IOException from either walk shows the failure toast.
                        Log.e(TAG, "delete offlinelog fail");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(R.string.offline_delect_toast_result_fail, CitApplication.getApp(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                } else if (msg.what == MSG_OUT_PUT) {
                    File logFile = new File(FILE_LOG);
                    File sdCardLogFile = new File(FILE_LOG_SDCARD);
                    try {
                        // Old files in the sdcard folder are deleted first, and the result is
                        // ignored. This keeps files that no longer exist locally from lingering in
                        // the copy; its directories stay.
                        delFiles(sdCardLogFile);
                        // The success toast appears only when the local log directory exists; if
                        // it is missing, no toast appears. An IOException from any file copy ends
                        // the walk and shows the failure toast.
                        if (copyFolder(logFile, sdCardLogFile)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(R.string.offline_output_toast_result_success, CitApplication.getApp(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    } catch (IOException e2) {
                        Log.e(TAG, "copy offlinelog folder to sdcard fail");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(R.string.offline_output_toast_result_fail, getApplicationContext(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "** onDestroy **");
        // quitSafely ends the worker looper after messages already due are handled, then the
        // handler's queue is cleared and the reference dropped.
        mHandlerThread.quitSafely();
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkHandler = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop, such as switching to another app, finishes the activity. Reopening it
        // therefore always runs onCreate again and rereads the filter config.
        finish();
    }

    @Override
    public String getClassName() {
        return TAG;
    }

}
