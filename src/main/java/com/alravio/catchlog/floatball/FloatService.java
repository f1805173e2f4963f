/*
 * Foreground overlay service for camera tracing. Each start intent supplies trace groups and a
 * trace source. The service deletes old perfetto config and trace files, writes the groups to a
 * vendor camera property, kills the camera service through ModuleManager, and adds a draggable
 * floating ball if none is shown. Taps on the ball alternate between starting and stopping a trace
 * through TraceUtils, and a static counter tracks which action comes next. Destroying the service
 * removes the ball, stops tracing, clears the property and kills the camera service again.
 */
package com.alravio.catchlog.floatball;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alravio.catchlog.R;

import unnamed.ModuleManager;
import unnamed.TraceUtils;

public class FloatService extends Service {
    private static final String TAG = "FloatService";

    /**
     * Null until the first addView; onStartCommand uses this to avoid adding a second ball.
     */
    private View floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * The finger's raw position and the ball's layout position at ACTION_DOWN, used as the base
     * for the drag offsets in ACTION_MOVE.
     */
    private float downX;
    private float downY;
    private int floatBallX;
    private int floatBallY;
    /**
     * Static, so the start/stop parity survives service restarts within the same process: an even
     * value means the next tap starts a trace, an odd value means it stops one.
     */
    private static int clickflag = 0;
    /**
     * Each non-null start intent replaces the default source; getStringExtra gives null when the
     * extra is absent.
     */
    private static String traceSource = "atrace";

    public FloatService() {
    }

    private void addView() {
        floatView = new View(getApplicationContext());
        floatView.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
        // Each click toggles between starting and stopping a trace
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reduces the counter to 0 or 1 before testing it; for example, after two taps the
                // counter is 2, it becomes 0, and the next tap starts a trace.
                clickflag %= 2;
                if (clickflag == 0) {
                    try {
                        floatView.setBackgroundResource(R.drawable.ic_stop_black_24dp);
                        // Stops first, so a start always follows a stop call.
                        TraceUtils.stopTrace();

                        TraceUtils.startTrace(traceSource);

                        Toast.makeText(FloatService.this, "start trace!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                } else {
                    try {
                        floatView.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
                        TraceUtils.stopTrace();
                        Toast.makeText(FloatService.this, "stop trace!", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                }
                clickflag++;
            }
        });
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        floatBallX = layoutParams.x;
                        floatBallY = layoutParams.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the finger's displacement; a
                        // down at (100,200) with the ball at (0,0), followed by a move to
                        // (130,260), places the ball at (30,60).
                        layoutParams.x = (int) (event.getRawX() + floatBallX - downX);
                        layoutParams.y = (int) (event.getRawY() + floatBallY - downY);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        break;

                    case MotionEvent.ACTION_UP:
                        // A drag consumes the event so it is not treated as a click
                        float dx = Math.abs(downX - event.getRawX());
                        float dy = Math.abs(downY - event.getRawY());
                        // Movement over 5 px on either axis counts as a drag; for example, dx=3
                        // and dy=7 consumes the event. Returning false otherwise lets the click
                        // listener run.
                        if (dx > 5 || dy > 5) {
                            return true;
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        layoutParams = new WindowManager.LayoutParams();
        // With this gravity, x and y are offsets from the left edge, vertically centred.
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = 150;
        layoutParams.height = 150;
        // TYPE_APPLICATION_OVERLAY draws above other apps and needs the overlay permission.
        // NOT_FOCUSABLE with NOT_TOUCH_MODAL keeps key focus elsewhere and passes touches outside
        // the ball to the windows behind it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.addView(floatView, layoutParams);
            windowManager.updateViewLayout(floatView, layoutParams);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (windowManager != null && floatView != null) {
                windowManager.removeView(floatView);
            }
            TraceUtils.stopTrace();
            // Clears the groups property before killing the camera service, mirroring the order in
            // onStartCommand.
            SystemProperties.set("persist.vendor.camera.traceGroupsEnable", "");
            Log.d(TAG, "set traceGroupsEnable to null");
            ModuleManager.getInstance().killCameraService(getApplicationContext());
            Log.d(TAG, "kill camera provider");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            try {
                String traceGroupsEnable = intent.getStringExtra("traceGroupsEnable");
                traceSource = intent.getStringExtra("mTraceSource");
                // waitFor blocks until rm exits, so the old files are gone before the property is
                // written and the camera service is killed.
                Runtime.getRuntime()
                        .exec("rm /sdcard/perfetto_data/.camera_perfetto.cfg /data/misc/perfetto-traces/trace_file.perfetto-trace").waitFor();
                // Written before killCameraService, so the property already holds the new groups
                // when the service is killed.
                SystemProperties.set("persist.vendor.camera.traceGroupsEnable", traceGroupsEnable);
                Log.d(TAG, "set traceGroupsEnable " + traceGroupsEnable);
                ModuleManager.getInstance().killCameraService(getApplicationContext());
                Log.d(TAG, "kill camera provider");
                // A start while the ball is shown keeps that ball: onDestroy removes only one.
                if (floatView == null) {
                    addView();
                }
                Toast.makeText(FloatService.this, "Click float ball to start trace,trace data path:sdcard/perfetto_data/*.perfetto-trace", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        } else {
            try {
                // Because the service returns START_STICKY, a restart after its process is killed
                // delivers a null intent, and this branch stops the service.
                stopSelf();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }

        return START_STICKY;
    }
}
