/*
 * Tags a metro ride while modem logs run. The user picks city, line, direction and station from
 * cascading spinners, then marks Enter, Station, Tunnel, Pause and Exit. A city choice fills the
 * line spinner, a line choice fills the direction spinner, and a direction choice fills the
 * station spinner in travel order. The buttons start and stop modem capture through
 * ModemLogController and broadcast start or stop intents that carry the mCurrent* selection. They
 * also build a text trace in mtemplog, which Pause and Exit write to a file and then clear. A
 * receiver registered from initUI shows status text broadcast back, and onDestroy unregisters it.
 */
package com.alravio.catchlog.modem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alravio.catchlog.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import unnamed.ModemLogController;

public class MetroScanActivity extends Activity implements Button.OnClickListener {
    private static final String TAG = "MetroScanActivity";
    private static final String ME_STATUS_ACTION = "com.android.phone.intent.action.MetroScanActivity";
    /**
     * Static lists that back the spinner adapters. onCreate replaces them with new lists each time
     * the activity is created, and the change handlers clear and refill them in place.
     */
    private static ArrayList<String> mItems;
    private static ArrayList<String> mLines;
    private static ArrayList<String> mStations;
    private static ArrayList<String> mOrients;
    /**
     * Key/name pairs in spinner order, so a spinner position indexes straight into the matching
     * list to get its key.
     */
    private ArrayList<MetroData.NamePair> mCityInfo;
    private ArrayList<MetroData.NamePair> mLinesInfo;
    private ArrayList<MetroData.NamePair> mStationsInfo;
    private String mCurrentCity;
    private String mCurrentLine;
    private String mCurrentStation;
    /**
     * "1" means first-to-last table order and "2" means reversed. onLineChanged resets it to "1",
     * and onOrientChanged sets it to position + 1.
     */
    private String mCurrentOrient;
    /**
     * "1" while at a station and "2" while in a tunnel, as set by the Station and Tunnel handlers
     * and by onStationChanged.
     */
    private String mCurrentStationFlag;
    private Button mEnterMetroBtn;
    private Button mExitMetroBtn;
    private Button mPauseBtn;
    private Button mStationBtn;
    private Button mTunnelBtn;
    private Spinner mCitieSpinner;
    private Spinner mMetroLineSpinner;
    private Spinner mOrientSpinner;
    private Spinner mStationSpinner;
    private TextView mStatusView;
    private TextView mStatusDetail;
    private TextView mEnterOrOutStatus;
    private Switch mEnterOrOutSw;
    private MetroData mDB;
    /**
     * True from a start broadcast until the next scanStop, so scanStop sends at most one stop
     * broadcast per start.
     */
    private boolean mScanStartFlag = false;
    /**
     * Set by Tunnel and cleared by Enter and by a direction change. When set, the next Station
     * press advances the station spinner by one.
     */
    private boolean mFromTunnel = false;
    /**
     * Trace text appended by logProcess and the button handlers. Pause and Exit write it out and
     * then empty it.
     */
    private StringBuilder mtemplog = new StringBuilder();
    private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private boolean mSWstate;
    /**
     * One-based index of the selected station in forward table order, whichever direction is
     * shown. It is recomputed by logProcess.
     */
    private int currentStation;

    /**
     * startListen runs first, so the receiver is registered before any view is used. Afterwards
     * only Enter is enabled, and every other button waits for a session to start.
     */
    private void initUI() {
        this.startListen();
        this.mEnterMetroBtn = findViewById(R.id.enter_mero_button);
        this.mEnterMetroBtn.setOnClickListener(this);
        this.mExitMetroBtn = findViewById(R.id.exit_metro_button);
        this.mExitMetroBtn.setOnClickListener(this);
        this.mStationBtn = findViewById(R.id.station_button);
        this.mStationBtn.setOnClickListener(this);
        this.mPauseBtn = findViewById(R.id.pause_button);
        this.mPauseBtn.setOnClickListener(this);
        this.mTunnelBtn = findViewById(R.id.tunnel_button);
        this.mTunnelBtn.setOnClickListener(this);
        this.mTunnelBtn.setEnabled(false);
        this.mStationBtn.setEnabled(false);
        this.mExitMetroBtn.setEnabled(false);
        this.mEnterMetroBtn.setEnabled(true);
        this.mPauseBtn.setEnabled(false);
        this.mStatusView = findViewById(R.id.status_text);
        this.mStatusDetail = findViewById(R.id.status_detail);
        mEnterOrOutStatus = findViewById(R.id.enter_or_out_status);
        this.mCitieSpinner = this.findViewById(R.id.citie_spinner);
        this.mMetroLineSpinner = this.findViewById(R.id.metro_line_spinner);
        this.mOrientSpinner = this.findViewById(R.id.orient_spinner);
        this.mStationSpinner = this.findViewById(R.id.station_spinner);

        // The spinner lists each pair's name, while the selection handlers pass its key on, so
        // both lists must keep the same order.
        ArrayList<MetroData.NamePair> namePairs = new ArrayList<>();
        // cityCodes and cityNames are read in parallel by index, so pair i matches code i with
        // name i.
        for (int i = 0; i < MetroData.cityCodes.length; i++) {
            namePairs.add(mDB.new NamePair(MetroData.cityCodes[i], MetroData.cityNames[i]));
            Log.d("c", "getCities i = " + i + "  ; city=" + MetroData.cityCodes[i]);
        }
        mCityInfo = namePairs ;
        mItems.clear();
        for (int i = 0; i < mCityInfo.size(); i++) {
            mItems.add(mCityInfo.get(i).name);
        }
        ArrayAdapter adapter = new ArrayAdapter(MetroScanActivity.this,R.layout.spinner_layout ,mItems);
        this.mCitieSpinner.setAdapter(adapter);
        // The first city is applied directly, so the line spinner is filled before any selection
        // event arrives. This requires at least one city code.
        onCityChanged(mCityInfo.get(0).key);
        this.mCitieSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String city = mCityInfo.get(position).key;
                onCityChanged(city);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.mMetroLineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String line = mLinesInfo.get(position).key;
                onLineChanged(line);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.mOrientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first-to-last direction and position 1 the reversed one,
                // matching the order onLineChanged adds them.
                onOrientChanged(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.mStationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onStationChanged(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * logProcess runs before sendIntent because it recomputes currentStation, which the intent
     * then carries as METRO_INDEX.
     */
    private void scanStart() {
        this.logProcess(true);
        sendIntent(true);
        mScanStartFlag = true;
    }

    /**
     * Returns true only if a start was active and a stop was sent. A second call returns false and
     * does nothing.
     */
    private boolean scanStop() {
        if (mScanStartFlag) {
            this.logProcess(false);
            sendIntent(false);
            mScanStartFlag = false;
            return true;
        }
        return false;
    }

    public String description() {
        return null;
    }

    public String getClassName() {
        return "MetroScanActivity";
    }

    public void getModemLog(String phone) {
    }

    /**
     * mCurrentOrient must already be set by onLineChanged or onOrientChanged. Both branches write
     * the same trace entries and differ only in how currentStation is derived.
     */
    public void logProcess(boolean pressed) {
        if (this.mCurrentOrient.equals("1")) {
            // Forward order maps a position straight to its index. For example, position 2 gives
            // station 3.
            this.currentStation = this.mStationSpinner.getSelectedItemPosition() + 1;
            Log.d(TAG, "logProcess flag = " + pressed);
            this.mtemplog.append(this.dateformat.format(System.currentTimeMillis())).append("\n");
            this.mtemplog.append("logProcess flag = " + pressed).append("\n");
            Log.d(TAG, "scanStart  mCurrentCity=" + this.mCurrentCity + "  mCurrentLine=" + this.mCurrentLine + " mCurrentOrient=" + this.mCurrentOrient);
            this.mtemplog.append("scanStart  mCurrentCity=" + this.mCurrentCity + "  mCurrentLine=" + this.mCurrentLine + " mCurrentOrient=" + this.mCurrentOrient).append("\n");
            Log.d(TAG, "scanStart  mCurrentStationFlag=" + this.mCurrentStationFlag + "  position num=" + this.currentStation);
            this.mtemplog.append("scanStart  mCurrentStationFlag=" + this.mCurrentStationFlag + "  position num=" + this.currentStation).append("\n");
        } else {
            // In reversed order, position 0 is the line's last station. For example, with 5
            // stations, position 0 gives 5 and position 1 gives 4, so the index always counts from
            // the line's first station.
            this.currentStation = this.mStationSpinner.getAdapter().getCount() - this.mStationSpinner.getSelectedItemPosition();
            Log.d(TAG, "logProcess flag = " + pressed);
            this.mtemplog.append(this.dateformat.format(System.currentTimeMillis())).append("\n");
            this.mtemplog.append("logProcess flag = " + pressed).append("\n");
            Log.d(TAG, "scanStart  mCurrentCity=" + this.mCurrentCity + "  mCurrentLine=" + this.mCurrentLine + " mCurrentOrient=" + this.mCurrentOrient);
            this.mtemplog.append("scanStart  mCurrentCity=" + this.mCurrentCity + "  mCurrentLine=" + this.mCurrentLine + " mCurrentOrient=" + this.mCurrentOrient).append("\n");
            Log.d(TAG, "scanStart  mCurrentStationFlag=" + this.mCurrentStationFlag + "  position num=" + this.currentStation);
            this.mtemplog.append("scanStart  mCurrentStationFlag=" + this.mCurrentStationFlag + "  position num=" + this.currentStation).append("\n");
        }
    }

    public void onCityChanged(String city) {
        Log.d("MetroScanActivity", "onCityChanged  city=" + city);
        this.mCurrentCity = city;
        // The city's line pairs are gathered, and on success the first becomes mCurrentLine and
        // the line spinner gets a fresh adapter. Station data is refreshed through the line
        // spinner's listener, not called here.
        ArrayList<MetroData.NamePair> namePairs = new ArrayList<>();
        // lineTable holds triples of (city, line key, line display name)
        for (int i = 0; i < MetroData.lineTable.length; i += 3) {
            if (city.equals(MetroData.lineTable[i])) {
                namePairs.add(mDB.new NamePair(MetroData.lineTable[i+1], MetroData.lineTable[i+2]));
                Log.d("c", "getLinesByCity i = " + i + "  ; key=" + MetroData.lineTable[i+1] +",   display:"+MetroData.lineTable[i+2] );
            }
        }
        // With no lines for the city, mLinesInfo, mCurrentLine and the line spinner keep their
        // previous values.
        if (namePairs.size() == 0) {
            return;
        }
        mLinesInfo = namePairs ;
        this.mCurrentLine = mLinesInfo.get(0).key;
        mLines.clear();
        for (int i = 0; i < mLinesInfo.size(); i++) {
            mLines.add(mLinesInfo.get(i).name);
        }
        ArrayAdapter adapter = new ArrayAdapter(MetroScanActivity.this,R.layout.spinner_layout ,mLines);
        this.mMetroLineSpinner.setAdapter(adapter);
    }

    /**
     * Each case sets which buttons are enabled, and that limits the order of presses. Enter opens
     * a session, Station and Tunnel alternate within it, and Pause or Exit close it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_mero_button: {
                Log.d("MetroScanActivity", "** enter_mero_button click **");
                this.mtemplog.append(this.dateformat.format(System.currentTimeMillis()) + "** enter_mero_button click **").append("\n");
                // The capture directory is named from epoch milliseconds and the selection, as
                // "<millis>_<city>_<line>_<orient>_<flag>_<index>".
                ModemLogController.Holder.INSTANCE.startModemLogInDir(System.currentTimeMillis() + "_" + mCurrentCity + "_" + mCurrentLine + "_" + mCurrentOrient + "_" + mCurrentStationFlag + "_" + currentStation);
                // Sends a start broadcast and sets mScanStartFlag, so Pause or Exit right after
                // Enter sends the matching stop broadcast.
                this.sendIntent(true);
                mScanStartFlag = true;
                Log.d("MetroScanActivity", "start catchlog");
                // In a session, Station, Exit and Pause are available, while Enter and Tunnel stay
                // off until Station is pressed.
                this.mTunnelBtn.setEnabled(false);
                this.mStationBtn.setEnabled(true);
                this.mExitMetroBtn.setEnabled(true);
                this.mPauseBtn.setEnabled(true);
                this.mEnterMetroBtn.setEnabled(false);
                this.mFromTunnel = false;
                break;
            }
            // Exit restores the initial button layout, with only Enter enabled.
            case R.id.exit_metro_button: {
                this.mTunnelBtn.setEnabled(false);
                this.mStationBtn.setEnabled(false);
                this.mExitMetroBtn.setEnabled(false);
                this.mPauseBtn.setEnabled(false);
                this.mEnterMetroBtn.setEnabled(true);
                
                Log.d("MetroScanActivity", "** exit_metro_button click **");
                this.mtemplog.append(this.dateformat.format(System.currentTimeMillis()) + "** exit_metro_button click **").append("\n");
                ModemLogController.Holder.INSTANCE.stopModemLog();
                // As on Pause, scanStop runs before writeFile, so the stop entry is included in
                // the written trace.
                this.scanStop();
                // The file name uses the formatted date instead of milliseconds, with the same
                // selection suffix as the capture directory. The trace is cleared right after, so
                // the next session starts empty.
                writeFile(this.dateformat.format(System.currentTimeMillis()) + "_" + mCurrentCity + "_" + mCurrentLine + "_" + mCurrentOrient + "_" + mCurrentStationFlag + "_" + currentStation, this.mtemplog.toString());
                this.mtemplog.setLength(0);
                break;
            }
            // Pause does the same as Exit, except its own trace entry is added after scanStop
            // instead of before it.
            case R.id.pause_button: {
                this.mTunnelBtn.setEnabled(false);
                this.mStationBtn.setEnabled(false);
                this.mExitMetroBtn.setEnabled(false);
                this.mPauseBtn.setEnabled(false);
                this.mEnterMetroBtn.setEnabled(true);
               
                ModemLogController.Holder.INSTANCE.stopModemLog();
                this.scanStop();
                Log.d("MetroScanActivity", "** pause_button click **");
                this.mtemplog.append(this.dateformat.format(System.currentTimeMillis()) + "** pause_button click **").append("\n");
                writeFile(this.dateformat.format(System.currentTimeMillis()) + "_" + mCurrentCity + "_" + mCurrentLine + "_" + mCurrentOrient + "_" + mCurrentStationFlag + "_" + currentStation, this.mtemplog.toString());
                this.mtemplog.setLength(0);
                break;
            }
            // If a scan is active, a stop-side trace entry is logged without sending a stop
            // broadcast. scanStart then logs and broadcasts a fresh start with flag "1".
            case R.id.station_button: {
                if (this.mScanStartFlag) {
                    this.logProcess(false);
                }
                this.mTunnelBtn.setEnabled(true);
                this.mStationBtn.setEnabled(false);
                this.mCurrentStationFlag = "1";
                this.mStatusView.setText("\u7ad9\u53f0");
                // Arriving from a tunnel moves to the next station. For example, a tunnel entered
                // at position 2 makes Station select position 3. setSelection also triggers
                // onStationChanged for the new position.
                if (this.mFromTunnel) {
                    this.mCurrentStation = mStations.get(1 + this.mStationSpinner.getSelectedItemPosition());
                    this.mStationSpinner.setSelection(1 + this.mStationSpinner.getSelectedItemPosition());
                }
                this.scanStart();
                Log.d("MetroScanActivity", "** station_button click **");
                break;
            }
            // Mirrors Station: a trace entry if active, then a start broadcast with flag "2".
            // Tunnel is only enabled below the last position, so position + 1 exists in mStations.
            case R.id.tunnel_button: {
                if (this.mScanStartFlag) {
                    this.logProcess(false);
                }
                this.mTunnelBtn.setEnabled(false);
                this.mStationBtn.setEnabled(true);
                this.mStatusView.setText("\u884c\u8fdb\u4e2d");
                // The detail line shows the current station and the next one in travel order, as
                // "A ---> B".
                this.mStatusDetail.setText(this.mCurrentStation + " ---> " + mStations.get(1 + this.mStationSpinner.getSelectedItemPosition()));
                this.mFromTunnel = true;
                this.mCurrentStationFlag = "2";
                this.scanStart();
                Log.d("MetroScanActivity", "** tunnel_button click **");
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.metro_scan);
        Log.d("MetroScanActivity", "** onCreate **");
        mDB = new MetroData();
        // The lists are created before initUI, which clears and fills mItems.
        mItems =  new ArrayList<String>();
        mLines =  new ArrayList<String>();
        mStations =  new ArrayList<String>();
        mOrients = new ArrayList<String>();
        
        // The diagnostic log mask is pointed at a config file, and the metro log count (default
        // "50") is copied into the general diag count before the UI starts.
        SystemProperties.set("persist.logd.diag.logmask", "/vendor/etc/modem/network_scan_config.cfg");
        String logCount = SystemProperties.get("persist.logd.diag.metro.count", "50");
        SystemProperties.set("persist.logd.diag.count", logCount);
        Log.d(TAG, "set log count = " +logCount);
        this.initUI();
    }

    public void onDestroy() {
        super.onDestroy();
        
        // Unregisters the receiver that startListen registered from initUI.
        unregisterReceiver(mBroadcastReceiver);
        Log.d("MetroScanActivity", "** onDestroy **");
    }

    public void onLineChanged(String line) {
        Log.d("MetroScanActivity", "onLineChanged  line=" + line);
        this.mCurrentLine = line;
        Log.d("c", "getStationByLine city = " + mCurrentCity + " line:"+line );
        // The key of each station is its table index i as a string. For example, a match at i = 9
        // gets key "9".
        ArrayList<MetroData.NamePair> namePairs = new ArrayList<>();
        // stationTable holds triples of (city, line key, station display name)
        for (int i = 0; i < MetroData.stationTable.length; i += 3) {
            if (mCurrentCity.equals(MetroData.stationTable[i]) && line.equals(MetroData.stationTable[i+1])) {
                namePairs.add(mDB.new NamePair(String.valueOf(i), MetroData.stationTable[i+2]));
                Log.d("c", "getStationByLine i = " + i + "  ;   display:"+MetroData.stationTable[i+2] );
            }
        }
        mStationsInfo = namePairs ;
        // With no stations for the line, mStationsInfo is left empty while the direction and
        // station spinners keep their old contents.
        if (mStationsInfo.size() == 0) {
            return;
        }
        mStations.clear();
        for (int i = 0; i < mStationsInfo.size(); i++) {
            mStations.add(mStationsInfo.get(i).name);
            Log.d("MetroScanActivity", "onLineChanged i = " + i + "  ; station="+mStationsInfo.get(i).name );
        }
        // Two directions are built from the end stations. For example, stations A, B, C give
        // "A--->C" at position 0 and "C--->A" at position 1.
        mOrients.clear();
        mOrients.add(mStations.get(0) + "--->" + mStations.get(mStationsInfo.size() -1));
        mOrients.add(mStations.get(mStationsInfo.size() -1) + "--->" + mStations.get(0));
        ArrayAdapter adapter = new ArrayAdapter(MetroScanActivity.this,R.layout.spinner_layout , mOrients);
        this.mOrientSpinner.setAdapter(adapter);
        // Reset to "1" to match position 0 of the new direction adapter.
        this.mCurrentOrient = String.valueOf(1);
    }


    /**
     * Rebuilds mStations in travel order, so station position 0 is always where the trip starts.
     */
    public void onOrientChanged(int pos) {
        Log.d("MetroScanActivity", "onOrientChanged  orient=" + pos);
        mStations.clear();
        if (pos == 0) {
            for (int i = 0; i < this.mStationsInfo.size(); i++) {
                mStations.add(mStationsInfo.get(i).name);
                Log.d("MetroScanActivity", "onLineChanged i = " + i + "  ; station="+mStationsInfo.get(i).name );
            }
        } else {
            for (int i = this.mStationsInfo.size() -1; i >=0; i--) {
                mStations.add(mStationsInfo.get(i).name);
                Log.d("MetroScanActivity", "onLineChanged i = " + i + "  ; station="+mStationsInfo.get(i).name );
            }
        }
        ArrayAdapter adapter = new ArrayAdapter(MetroScanActivity.this,R.layout.spinner_layout , mStations);
        this.mStationSpinner.setAdapter(adapter);
        this.mCurrentOrient = String.valueOf(pos + 1);
        // Re-enables the spinner, because onStationChanged disables it at the final station.
        // mFromTunnel is cleared so the next Station press does not advance.
        this.mStationSpinner.setEnabled(true);
        this.mFromTunnel = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       
    }

    /**
     * Selecting a station marks the position as "at a station" and shows its name.
     */
    public void onStationChanged(int pos) {
        Log.d("MetroScanActivity", "onStationChanged  station=" + pos);
        this.mCurrentStation = mStations.get(pos);
        this.mCurrentStationFlag = String.valueOf(1);
        this.mStatusView.setText("\u7ad9\u53f0");
        this.mStatusDetail.setText(mStations.get(pos));
        // At the last station in travel order, Station, Tunnel and the spinner are all disabled,
        // since there is nowhere further to go.
        if (pos == mStations.size() -1) {
            this.mTunnelBtn.setEnabled(false);
            this.mStationBtn.setEnabled(false);
            this.mStationSpinner.setEnabled(false);
        } else if (!(this.mEnterMetroBtn.isEnabled() || this.mTunnelBtn.isEnabled())) {
            this.mStationBtn.setEnabled(true);
        }
    }

    /**
     * Each extra is read from the current fields at send time. METRO_ACTION is 1 for start and 2
     * for stop.
     */
    public void sendIntent(boolean actionFlag) {
        Intent intent = new Intent("com.android.phone.intent.action.ME_DEBUG");
        intent.putExtra("DEBUG_ID", 8);
        intent.putExtra("METRO_CITY", this.mCurrentCity);
        intent.putExtra("METRO_LINE", this.mCurrentLine);
        intent.putExtra("METRO_DIRECT", this.mCurrentOrient);
        intent.putExtra("METRO_FLAG", this.mCurrentStationFlag);
        intent.putExtra("METRO_INDEX", this.currentStation);
        intent.putExtra("METRO_ACTION", actionFlag ? 1 : 2);
        this.sendBroadcast(intent);
        Log.d("MetroScanActivity", "sendIntent  = " + intent.toString());
    }

    public void startListen() {
        IntentFilter it = new IntentFilter();
        try {
            it.addAction(ME_STATUS_ACTION);
            Log.d("MetroScanActivity", "\u5df2\u5f00\u542f\u76d1\u542c");
        }
        catch (Exception e) {
            Log.e("MetroScanActivity", "errors");
            e.printStackTrace();
        }
        // Apps targeting API 34 or higher must pass an export flag when registering a runtime
        // receiver. RECEIVER_EXPORTED lets broadcasts from other apps reach this one.
        if (this.getApplicationInfo().targetSdkVersion >= 34) {
            this.registerReceiver(this.mBroadcastReceiver, it, Context.RECEIVER_EXPORTED);
            Log.d("MetroScanActivity", "\u6ce8\u518c\u5b8c\u6bd5");
        } else {
            this.registerReceiver(this.mBroadcastReceiver, it);
            Log.d("MetroScanActivity", "\u6ce8\u518c\u5b8c\u6bd5");
        }
    }

    public void updateStatus(String status) {
        this.mStatusView.setText(status);
    }

    /**
     * The directory is chosen by whether the property persist.logd.diag.newlocation equals "1".
     * The content is encoded with the platform default charset.
     */
    public void writeFile(String fileName, String content) {
        try {
            String logPath = "1".equals(SystemProperties.get("persist.logd.diag.newlocation", "")) ? "/sdcard/Xiaomi/diag_logs/" + fileName + ".txt" : "/sdcard/diag_logs/" + fileName + ".txt";
            FileOutputStream fos = new FileOutputStream(logPath);
            fos.write(content.getBytes());
            fos.close();
            Log.d("MetroScanActivity", "metroscan write sucessful");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the METRO_STATUS extra of a status broadcast in the enter/out label. Any other action
     * is only logged.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MetroScanActivity", "action: " + action);
            if (MetroScanActivity.ME_STATUS_ACTION.equals(action)) {
                String metro_status = intent.getStringExtra("METRO_STATUS");
                MetroScanActivity.this.mEnterOrOutStatus.setText(metro_status);
                Log.d("MetroScanActivity", "metro_status: " + metro_status);
            } else {
                Log.d("MetroScanActivity", "Unknow action");
            }
        }
    };
}
