/*
 * Base screen for log settings: subclasses supply the list rows through getData and react to
 * changes by overriding the empty hooks checkBoxClick, initSettings, logMaskUpdate and
 * logSizeUpdate. onCreate builds a RecyclerView of LogItem rows. Row clicks open one of three
 * editors: a radio dialog for a choice, a number dialog for a size, or the system document picker
 * for a file. Each editor writes the new value into the clicked LogItem and refreshes the adapter,
 * and a picked file's path is also written to a system property. The row waiting for a file is
 * held in fileSelectionBean and its position in currentFileIndex, and that position survives
 * recreation through the saved instance state.
 */
package com.alravio.catchlog.modem;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.catchlog.R;
import com.alravio.catchlog.view.BaseActivity;
import com.alravio.catchlog.view.CommonToolbar;

import java.util.List;

import unnamed.MediaPathResolver;

public abstract class BaseLogSetActivity extends BaseActivity {
    private static final String TAG = BaseLogSetActivity.class.getSimpleName();

    /**
     * Toolbar of this screen; it is public and assigned in initView, so it is null until onCreate
     * has run.
     */
    public CommonToolbar mMobileCb;
    private RecyclerView mMobileRv;
    /**
     * Built on the first radio click and reused for every later one.
     */
    private RadioDialog radioDialog;
    /**
     * Position and item of the row waiting for a picker result; onActivityResult writes the chosen
     * path into fileSelectionBean.
     */
    private int currentFileIndex;
    private LogItem fileSelectionBean;

    LogItemAdapter adapter;

    /**
     * Remembers which row asked for a file, then opens the picker with request code 1. The picker
     * starts in the Download folder of primary storage and offers openable documents of any type,
     * and the intent names a single documents UI package to handle it.
     */
    final void fileSelection(LogItem item, int position){
        this.fileSelectionBean = item;
        this.currentFileIndex = position;
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Download");
        Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        it.setType("*/*");
        it.addCategory(Intent.CATEGORY_OPENABLE);
        it.setPackage("com.google.android.documentsui");
        it.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        startActivityForResult(it, 1);
    }

    /**
     * Edit dialog for a log size. A value is accepted only if it lies between detail.minValue and
     * detail.maxValue, both included. For example, with limits 10 and 500, the values 10 and 500
     * are saved, while 9 shows a toast and leaves the dialog open.
     */
    final void initLogSizeDialog(LogItem logSet) {

        // A new dialog is built on every call and prefilled with the row's current value.
        LogItem.LogItemDetail detail = logSet.detail;
        EditTextDialog dialog = new EditTextDialog(this);
        dialog.setsTitle(detail.label)
                .setsMessage(detail.message)
                .setsCapacity(logSet.value)
                .setsCancel("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                })
                .setsConfirm("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input field is only assigned once the dialog has been shown, which
                        // has happened by the time this button can be pressed.
                        String content = dialog.getmInputEt().getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            // Text that is no decimal long, such as "12a" or a number too large
                            // for a long, counts as out of range.
                            long currentCapacity;
                            try {
                                currentCapacity = Long.parseLong(content);
                            } catch (NumberFormatException e) {
                                currentCapacity = -1;
                            }
                            long minCapacity = detail.minValue;
                            long maxCapacity = detail.maxValue;
                            // Both bounds are inclusive, and a parse failure gives -1, which is
                            // rejected whenever minValue is 0 or more.
                            if (currentCapacity >= minCapacity && currentCapacity <= (maxCapacity)) {
                                // 更新log 容量
                                logSizeUpdate(currentCapacity);
                                // 更新视图文本
                                logSet.value = currentCapacity + "";
                                // The dialog closes only on an accepted value; rejected or empty
                                // input keeps it open with a toast.
                                adapter.notifyDataSetChanged();
                                dialog.cancel();
                            } else {
                                // This toast asks for a value within the range; the one below asks
                                // for a value that is not empty.
                                Toast.makeText(BaseLogSetActivity.this,
                                        "输入值不在要求区间内，请重新输入", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(BaseLogSetActivity.this,
                                    "输入值不能为空，请重新输入", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();
    }

    final void initRadioDialog(LogItem logSet) {

        LogItem.LogItemDetail detail = logSet.detail;
        // Labels and texts come from the first item that opens the dialog; later calls only move
        // the checked button to the current item's value and show the same dialog.
        if (radioDialog == null) {
            radioDialog = new RadioDialog(this);
            radioDialog.setsTitle(detail.label)
                    .setsFirstText(detail.firstText)
                    .setsSeconText(detail.secondText)
                    .setsThirdText(detail.thirdText)
                    .setsFourthText(detail.fourthText)
                    .setsFifthText(detail.fifthText)
                    .setsSixthText(detail.sixthText)
                    .setsSeventhText(detail.seventhText)
                    .setsConfirm("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            radioDialog.cancel();
                        }
                    })
                    .setCheckListener(new RadioDialog.OnRadioCheckListener() {
                        @Override
                        public void onClick(RadioButton radioButton) {
                            //当前选择是哪一个btn
                            logMaskUpdate(radioButton.getText().toString());
                            // The button's text is passed to logMaskUpdate and also stored as the
                            // row's value, so the value handed to setCheckBtn on the next opening
                            // is that same text.
                            logSet.value = radioButton.getText().toString();
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
        // Runs on every call, so the dialog reflects the value of the row just clicked.
        radioDialog.setCheckBtn(logSet.value);
        radioDialog.show();
    }

    private void initView() {
        mMobileCb = findViewById(R.id.mobile_log_toolbar);
        // recyclerview
        mMobileRv = findViewById(R.id.rv_mobile_log_list);
        //ToolBar
        mMobileCb.setOptionMenuVisible(false);
        //Rv
        adapter = new LogItemAdapter(this);
        // Items must be in place before the adapter is attached and before initSettings runs;
        // onCreate also relies on them to restore the pending file row.
        adapter.items = getData();
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mMobileRv.setAdapter(adapter);
        mMobileRv.setLayoutManager(manager);

        // Subclass hook, called once the list is attached and before the click listener is set.
        initSettings();

        adapter.setItemOnClickListener(new LogItemAdapter.ItemClickListener() {
            @Override
            public void onCheckBoxClick(View view, int position, LogItem logItem) {
                checkBoxClick(view, position, logItem);
            }

            @Override
            public void onRadioGroupClick(View view, int position, LogItem logItem) {
                initRadioDialog(logItem);
            }

            @Override
            public void onFileSelectionClick(View view, int position, LogItem logItem) {
                // File and size rows open their editor only when the row's detail is selected;
                // radio rows open regardless.
                if(logItem.detail.isSelected()){

                    fileSelection(logItem,position);
                }
            }

            @Override
            public void onEditTextClick(View view, int position, LogItem logItem) {
                if (logItem.detail.isSelected()){
                    initLogSizeDialog(logItem);
                }
            }
        });
    }

    /**
     * Called once per onCreate; the order of the returned list defines the positions saved in
     * currentFileIndex.
     */
    public abstract List<LogItem> getData();

    /**
     * Empty hook for check box rows; subclasses override it to act on the click.
     */
    public void checkBoxClick(View view, int position, LogItem logItem) {

    }

    /**
     * Writes the chosen path to the persist.logd.diag.logmask property; a failure to set it is
     * printed and otherwise ignored, and the row is still updated with the new path afterwards.
     */
    public void fileSelectUpdate(String filePath) {
        try {
            SystemProperties.set("persist.logd.diag.logmask",filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty hook for subclasses to load their current settings; it runs from initView.
     */
    public void initSettings() {

    }

    /**
     * Handles any RESULT_OK result, whatever its request code, and turns the returned URI into a
     * file-system path for the pending row; a cancelled picker changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 得到文件的Uri
            Uri uri = data.getData();
            // 返回内容为文件
            String selectedPath = null;
            // A plain file URI already carries its path, so the path is applied and the method
            // returns at once.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                String path = uri.getPath();
                fileSelectUpdate(path);
                fileSelectionBean.value = path;
                adapter.notifyDataSetChanged();
                Log.d("queryfilepath", "返回结果1: " + path);
                return;
            }
            if (DocumentsContract.isDocumentUri(this, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // Example: document id "primary:Download/a.cfg" splits into "primary" and
                    // "Download/a.cfg", giving the external storage directory plus
                    // "/Download/a.cfg"; any other volume type leaves the path null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        String path = Environment.getExternalStorageDirectory() + "/" + split[1];
                        selectedPath = path;
                    }


                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    //判断是否是downloadsdocument类型的Uri
                    String id = DocumentsContract.getDocumentId(uri);
                    // A download document id is numeric, or "raw:" followed by the file's path.
                    // Other ids, such as "msf:12", leave the path null.
                    if (id.startsWith("raw:")) {
                        // Example: "raw:/storage/emulated/0/Download/a.cfg" yields
                        // "/storage/emulated/0/Download/a.cfg".
                        selectedPath = id.substring(4);
                    } else if (TextUtils.isDigitsOnly(id)) {
                        // Example: id "42" is appended to the public downloads URI, and that row's
                        // path is looked up through MediaPathResolver.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        String path = MediaPathResolver.queryDataPath(this, contentUri, null, null);
                        selectedPath = path;
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    //如果是 MediaProvider 类型的 Uri
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    Uri contentUri = null;
                    String path = null;
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = new String[]{split[1]};
                    if ("image".equals(type)) {
                        //如果是图片
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        path = MediaPathResolver.queryDataPath(this, contentUri, selection, selectionArgs);
                        selectedPath = path;
                    } else if ("video".equals(type)) {
                        //如果是视频
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        path = MediaPathResolver.queryDataPath(this, contentUri, selection, selectionArgs);
                        selectedPath = path;
                    } else if ("audio".equals(type)) {
                        //如果是音频
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        path = MediaPathResolver.queryDataPath(this, contentUri, selection, selectionArgs);
                        selectedPath = path;
                    }

                }

            } else {
                //content类型的 Uri
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // Any other content URI is resolved directly by MediaPathResolver.
                    String path = MediaPathResolver.queryDataPath(this, uri, null, null);
                    selectedPath = path;

                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    //file 类型的uri
                    uri.getPath();
                }
            }

            // A null or empty path, from an unknown authority or a failed lookup, changes nothing
            // and is only logged.
            if (!TextUtils.isEmpty(selectedPath)) {
                fileSelectUpdate(selectedPath);

                fileSelectionBean.value = selectedPath;
                adapter.notifyDataSetChanged();
                Log.d("queryfilepath", "返回结果2: " + selectedPath);

            } else {
                Log.d("queryfilepath", "返回结果2: path is null");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);
        setContentView(R.layout.activity_mobile_log_set);
        Log.d(TAG, "** onCreate **");
        /*************************** View创建 ***************************/
        initView();
        // A screen rebuilt while the picker is open takes its pending item back by position.
        if (savedInstancesState != null) {
            // initView has already rebuilt adapter.items from getData, so the saved index points
            // into a list in the same order; getInt gives 0 when the key is missing.
            currentFileIndex = savedInstancesState.getInt("currentFileIndex");
            fileSelectionBean = adapter.items.get(currentFileIndex);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved; the item itself is looked up again from the rebuilt list
        // after recreation.
        outState.putInt("currentFileIndex", currentFileIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "** onDestroy **");
    }

    /*************************** 供修改用 ***************************/

    public void logMaskUpdate(String mask) {

    }

    /**
     * Empty hooks for subclasses: logMaskUpdate receives the chosen radio text, and logSizeUpdate
     * receives a size already checked against the row's limits.
     */
    public void logSizeUpdate(long size){

    }

    @Override
    public String getClassName() {
        return TAG;
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public boolean isNoTitle() {
        return true;
    }

}
