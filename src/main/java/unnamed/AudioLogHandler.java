/*
 * Dispatches on the host of the intent's data URI and switches device debug logging on or off.
 * Host 996996 runs one of three platform branches chosen by BugreportHelper flags. Host 4679
 * switches media storage log tags and then notifies a receiver in the media provider. Host 998998
 * switches a set of audio log tags on the first platform only. Without AppConfig's hasAction flag,
 * a request reads the current state from system properties and flips it; with the flag, the 996996
 * paths follow an explicit "start" or "stop" extra and send their result to the bug report helper.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.SystemService;
import android.text.TextUtils;

import com.alravio.catchlog.R;
import com.alravio.catchlog.activity.CitForToastActivity;
import com.alravio.catchlog.handle.BaseCodeHandler;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

/**
 * The timer field is the only state kept across calls; everything else is read from or written to
 * system properties on each call, so separate instances share state only through those properties.
 */
public class AudioLogHandler extends BaseCodeHandler {
    /**
     * Non-null only between a handled start and the next stop on this same instance; stop cancels
     * and clears it, so a start after a stop schedules a fresh one.
     */
    public Timer timer;

    @Override
    public void handle(Context context, Intent intent) {
        // A missing data URI throws here, before any branch runs; a host other than the three
        // compared below does nothing.
        String host = intent.getData().getHost();
        if ("996996".equals(host)) {
            // The platform flags are checked in order and only the first that is set runs;
            // exceptions from the two later branches are caught and logged, but not exceptions
            // from this one.
            if (BugreportHelper.isQualcomm) {
                // Always the same value as host, so always 996996 here; it is passed to the bug
                // report helper as the log type.
                String catchLogType = intent.getData().getHost();
                // Toast activity intent; only the branches that change state add extra text, so a
                // start on a log that is already running, or an unrecognised action, shows the
                // toast without text.
                Intent intentToast = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class,
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                Logger.debug("AudioCodeHandler", "MLOG_MAGIC_NUMBER_AUDIO -->");
                String ro_prud = SystemProperties.get("ro.product.vendor.device", "");
                String radio_diaglog = SystemProperties.get("persist.radio.diaglog.enabled", "false");
                if ((ro_prud.contains("cepheus") || ro_prud.contains("andromeda")) && radio_diaglog.equals("true")) {
                    Logger.debug("AudioCodeHandler", "Don't check global version");
                }
                // Snapshot of the offline log switch, taken once before any change, so start and
                // stop decide from the state at entry and not from their own writes.
                String offline_log_status = SystemProperties.get("debug.offline_log.enable", "false");

                // With hasAction the extra decides the direction, so repeating the same request
                // changes nothing; without it, each call flips the state.
                if (AppConfig.Holder.INSTANCE.hasAction) {
                    String extra = intent.getStringExtra("extra_action");
                    Logger.debug("AudioCodeHandler", extra);

                    // Both flags default to true when the caller omits them.
                    boolean is_toast = intent.getBooleanExtra("extra_is_toast", true);
                    boolean is_catch_284 = intent.getBooleanExtra("extra_is_catch_284", true);
                    if ("start".equals(extra)) {
                        // Switches on only when the snapshot is not "true"; an absent property
                        // reads as "false" and so counts as off.
                        if (!TextUtils.equals(offline_log_status, "true")) {
                            intentToast.putExtra("extra", context.getString(R.string.offline_audio_log_instructions));
                            // The sensor diag buffer flag is cleared before the switch and module
                            // are set and diag_mdlog_start is started; stop sets the sensor flag
                            // back to "true" last, after diag_mdlog_stop.
                            SystemProperties.set("debug.sensors.diag_buffer_log", "false");
                            SystemProperties.set("debug.offline_log.enable", "true");
                            SystemProperties.set("debug.offline_log.module", "audio");
                            SystemService.start("diag_mdlog_start");

                            // Handed to the periodic task together with this handler.
                            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                            // The task runs immediately and then every 5000 ms until stop cancels
                            // it. The field is the only reference to it, so a timer left by an
                            // earlier start is cancelled first.
                            if (this.timer != null) {
                                this.timer.cancel();
                            }
                            this.timer = new Timer();
                            AudioDebugTask audiodebug = new AudioDebugTask(this, audioManager);
                            timer.schedule(audiodebug, 0, 5000);

                            // Wait up to one second for the property to take effect.
                            long beginTime = System.currentTimeMillis();
                            boolean requestEnabled = false;
                            // Polls the property repeatedly; requestEnabled stays false if the
                            // property has not read "true" within 1000 ms, and that false is what
                            // gets reported.
                            while (System.currentTimeMillis() - beginTime < 1000) {
                                if (TextUtils.equals(SystemProperties.get("debug.offline_log.enable", "false"), "true")) {
                                    requestEnabled = true;
                                    break;
                                }
                            }

                            Logger.logFlag("request message: ", requestEnabled, "AudioCodeHandler");

                            // Reports the polled outcome; the timer keeps running even when the
                            // outcome is false.
                            BugreportHelper.sendResultToBugReport(context, requestEnabled, extra, catchLogType);
                        } else {
                            // Already running: nothing is changed, no toast text is set, and
                            // success is reported.
                            BugreportHelper.sendResultToBugReport(context, true, extra, catchLogType);
                        }
                    }

                    // A plain if rather than else-if; one extra matches at most one of the two,
                    // and any other value, including null, skips both but still reaches the toast.
                    if ("stop".equals(extra)) {
                        // The timer is cancelled even when the snapshot says the log is off, so a
                        // task scheduled by an earlier start does not outlive stop.
                        if (this.timer != null) {
                            this.timer.cancel();
                            this.timer = null;
                        }

                        // Teardown runs only when the snapshot says the log is on; otherwise stop
                        // still broadcasts and reports success.
                        if (TextUtils.equals(offline_log_status, "true")) {
                            intentToast.putExtra("extra", context.getString(R.string.offline_audio_log_stop_instructions));

                            // Requests a media scan of the diag_logs folder on external storage
                            // before the switch is turned off.
                            LogCollector.scanMediaFile(context, new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/diag_logs/").toString());
                            SystemProperties.set("debug.offline_log.enable", "false");
                            SystemProperties.set("debug.offline_log.module", "null");
                            SystemService.start("diag_mdlog_stop");
                            SystemProperties.set("debug.sensors.diag_buffer_log", "true");
                        }

                        // Defaults to true, so the broadcast is sent unless the caller passes
                        // false.
                        if (is_catch_284) {
                            BugreportHelper.sendSecretCodeBroadcast(context);
                        }

                        // Stop always reports true, whether or not anything was torn down.
                        BugreportHelper.sendResultToBugReport(context, true, extra, catchLogType);
                    }

                   // Reached after start, after stop and after an unrecognised action.
                   if (is_toast) {
                        context.startActivity(intentToast);
                    }
                } else {
                    // Toggle mode: the same property writes and service starts as the start and
                    // stop paths, but no timer, no polling and no bug report result; the toast is
                    // always shown.
                    if (TextUtils.equals(offline_log_status, "true")) {
                        intentToast.putExtra("extra", context.getString(R.string.offline_audio_log_stop_instructions));

                        LogCollector.scanMediaFile(context, new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/diag_logs/").toString());
                        SystemProperties.set("debug.offline_log.enable", "false");
                        SystemProperties.set("debug.offline_log.module", "null");
                        SystemService.start("diag_mdlog_stop");
                        SystemProperties.set("debug.sensors.diag_buffer_log", "true");
                    } else {
                        intentToast.putExtra("extra", context.getString(R.string.offline_audio_log_instructions));
                        SystemProperties.set("debug.sensors.diag_buffer_log", "false");
                        SystemProperties.set("debug.offline_log.enable", "true");
                        SystemProperties.set("debug.offline_log.module", "audio");
                        SystemService.start("diag_mdlog_start");
                    }
                    context.startActivity(intentToast);
                }
            } else if (BugreportHelper.isMediaTek) {
                // Any exception from the helper is only logged, and no toast appears if it throws
                // before its startActivity call.
                try {
                    toggleMtkAudioLog(context, intent);
                } catch (Exception e) {
                    Logger.debug("AudioCodeHandler", "can not catch MTK audio log!");
                }
            } else if (BugreportHelper.isOPlatform) {
                try {
                    toggleFranklinAudioLog(context, intent);
                } catch (Exception e) {
                    Logger.debug("AudioCodeHandler", "can not catch Franklin audio log!");
                }
            } else {
                Logger.debug("AudioCodeHandler", "unknown platform!!!!");
            }
        } else if ("4679".equals(host)) {
            Logger.info("AudioCodeHandler", "catchMediaLog");
            Intent intentToast = new Intent("android.intent.action.MAIN");
            intentToast.setClass(context, CitForToastActivity.class);
            intentToast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only MediaProvider's tag decides the direction: "VERBOSE" sets every tag to INFO,
            // while "", "INFO" or any other value sets every tag to VERBOSE.
            if ("VERBOSE".equals(SystemProperties.get("log.tag.MediaProvider", ""))) {
                intentToast.putExtra("extra", context.getString(R.string.mediastorage_log_stop_instructions));
                SystemProperties.set("log.tag.MediaProvider", "INFO");
                SystemProperties.set("log.tag.ModernMediaScanner", "INFO");
                // SDK_INT > 29 means API 30 and later, where three more tags are switched along
                // with the first two.
                if (android.os.Build.VERSION.SDK_INT > 29) {
                    SystemProperties.set("log.tag.SQLiteQueryBuilder", "INFO");
                    SystemProperties.set("log.tag.FuseDaemon", "INFO");
                    SystemProperties.set("log.tag.libfuse", "INFO");
                }
            } else {
                intentToast.putExtra("extra", context.getString(R.string.mediastorage_log_instructions));
                SystemProperties.set("log.tag.MediaProvider", "VERBOSE");
                SystemProperties.set("log.tag.ModernMediaScanner", "VERBOSE");
                if (android.os.Build.VERSION.SDK_INT > 29) {
                    SystemProperties.set("log.tag.SQLiteQueryBuilder", "VERBOSE");
                    SystemProperties.set("log.tag.FuseDaemon", "VERBOSE");
                    SystemProperties.set("log.tag.libfuse", "VERBOSE");
                }
            }
            // The toast is started before the broadcast, whichever direction was taken.
            context.startActivity(intentToast);
            // Explicit broadcast to the media provider's log receiver; the component's package
            // name follows the same SDK split as the extra tags.
            Intent intentDebug = new Intent();
            intentDebug.setAction("xiaomi.intent.action.mediaclog");
            if (android.os.Build.VERSION.SDK_INT > 29) {
                intentDebug.setComponent(new ComponentName("com.android.providers.media.module", "com.android.providers.media.MediaLogReceiver"));
            } else {
                intentDebug.setComponent(new ComponentName("com.android.providers.media", "com.android.providers.media.MediaLogReceiver"));
            }
            context.sendBroadcast(intentDebug);
        } else if ("998998".equals(host)) {
            // Only the first platform flag is handled; on the other platforms this host does
            // nothing.
            if (BugreportHelper.isQualcomm) {
                Intent intentToast = IntentFactory.create("android.intent.action.MAIN", context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
                Logger.debug("AudioCodeHandler", "MLOG_MAGIC_NUMBER_AUDIO --> enableQcomAudioDynamicLog");
                // The default "false" makes an unset property count as off; any value other than
                // the exact text "false", such as "true" or "1", counts as on and gets switched
                // off.
                String dynamicLog = SystemProperties.get("log.tag.DynamicAudioLog", "false");
                // With hasAction no property is changed here; the toast is shown without extra
                // text if is_toast allows, and nothing is reported.
                if (AppConfig.Holder.INSTANCE.hasAction) {
                    String extra = intent.getStringExtra("extra_action");
                    Logger.debug("AudioCodeHandler", extra);
                    boolean is_toast = intent.getBooleanExtra("extra_is_toast", true);
                    if (is_toast) {
                        context.startActivity(intentToast);
                    }
                } else {
                    if (TextUtils.equals(dynamicLog, "false")) {
                        intentToast.putExtra("extra",
                                context.getString(R.string.dynamic_audio_instructions));
                        SystemProperties.set("log.tag.DynamicAudioLog", "true");
                        // On API 29 and earlier only DynamicAudioLog itself flips; the per-tag
                        // levels are written only from API 30 on.
                        if (android.os.Build.VERSION.SDK_INT > 29) {
                            SystemProperties.set("log.tag.ToneGenerator", "V");
                            SystemProperties.set("log.tag.IAudioTrack", "V");
                            SystemProperties.set("log.tag.AudioPolicy", "V");
                            SystemProperties.set("log.tag.AudioAttributes", "V");
                            SystemProperties.set("log.tag.AudioVolumeGroup", "V");
                            SystemProperties.set("log.tag.AudioSystem", "V");
                            SystemProperties.set("log.tag.AudioRecord", "V");
                            SystemProperties.set("log.tag.IAudioFlinger", "V");
                            SystemProperties.set("log.tag.AudioTrack", "V");
                            SystemProperties.set("log.tag.AudioProductStrategy", "V");
                            SystemProperties.set("log.tag.AudioTrackShared", "V");
                            SystemProperties.set("log.tag.AudioEffect", "V");
                            SystemProperties.set("log.tag.ShootDetect", "V");
                            SystemProperties.set("log.tag.IEffectClient", "V");
                            SystemProperties.set("log.tag.IEffect", "V");

                            SystemProperties.set("log.tag.AudioFlinger", "V");
                            SystemProperties.set("log.tag.FastMixer", "V");
                            SystemProperties.set("log.tag.FastThread", "V");
                            SystemProperties.set("log.tag.AudioFlinger::EffectBase", "V");
                            SystemProperties.set("log.tag.AudioFlinger::EffectModule", "V");
                            SystemProperties.set("log.tag.AudioFlinger::EffectHandle", "V");
                            SystemProperties.set("log.tag.AudioFlinger::EffectChain", "V");
                            SystemProperties.set("log.tag.AudioFlinger::DeviceEffectProxy", "V");
                            SystemProperties.set("log.tag.AudioFlinger::DeviceEffectProxy::ProxyCallback", "V");
                            SystemProperties.set("log.tag.FastCapture", "V");
                            SystemProperties.set("log.tag.AudioHwDevice", "V");
                            SystemProperties.set("log.tag.AF::TrackBase", "V");
                            SystemProperties.set("log.tag.AF::TrackHandle", "V");
                            SystemProperties.set("log.tag.AF::Track", "V");
                            SystemProperties.set("log.tag.AF::OutputTrack", "V");
                            SystemProperties.set("log.tag.AF::PatchTrack", "V");
                            SystemProperties.set("log.tag.AF::OpRecordAudioMonitor", "V");
                            SystemProperties.set("log.tag.AF::RecordHandle", "V");
                            SystemProperties.set("log.tag.FastMixerState", "V");

                            SystemProperties.set("log.tag.APM::AudioPolicyEngine", "V");
                            SystemProperties.set("log.tag.AudioPolicyEffects", "V");
                            SystemProperties.set("log.tag.AudioPolicyIntefaceImpl", "V");
                            SystemProperties.set("log.tag.AudioPolicyService", "V");
                            SystemProperties.set("log.tag.APM::AudioPolicyEngine::Config", "V");
                            SystemProperties.set("log.tag.APM::AudioPolicyEngine::VolumeGroup", "V");
                            SystemProperties.set("log.tag.APM::AudioPolicyEngine::ProductStrategy", "V");
                            SystemProperties.set("log.tag.APM::AudioPolicyEngine::Base", "V");
                            SystemProperties.set("log.tag.APM::VolumeCurve", "V");
                            SystemProperties.set("log.tag.APM::Serializer", "V");
                            SystemProperties.set("log.tag.APM::Devices", "V");
                            SystemProperties.set("log.tag.APM::AudioInputDescriptor", "V");
                            SystemProperties.set("log.tag.APM::IOProfile", "V");
                            SystemProperties.set("log.tag.APM_ClientDescriptor", "V");
                            SystemProperties.set("log.tag.APM::AudioCollections", "V");
                            SystemProperties.set("log.tag.APM::AudioOutputDescriptor", "V");
                            SystemProperties.set("log.tag.AudioPolicyManagerCustom", "V");
                            SystemProperties.set("log.tag.APM_AudioPolicyManager", "V");
                        }
                    } else {
                        intentToast.putExtra("extra",
                                context.getString(R.string.dynamic_audio_stop_instructions));
                        // Switching off sets each of the same tags to D rather than clearing it,
                        // so the two tag lists must stay matched when a tag is added or removed.
                        SystemProperties.set("log.tag.DynamicAudioLog", "false");
                        if (android.os.Build.VERSION.SDK_INT > 29) {
                            SystemProperties.set("log.tag.ToneGenerator", "D");
                            SystemProperties.set("log.tag.IAudioTrack", "D");
                            SystemProperties.set("log.tag.AudioPolicy", "D");
                            SystemProperties.set("log.tag.AudioAttributes", "D");
                            SystemProperties.set("log.tag.AudioVolumeGroup", "D");
                            SystemProperties.set("log.tag.AudioSystem", "D");
                            SystemProperties.set("log.tag.AudioRecord", "D");
                            SystemProperties.set("log.tag.IAudioFlinger", "D");
                            SystemProperties.set("log.tag.AudioTrack", "D");
                            SystemProperties.set("log.tag.AudioProductStrategy", "D");
                            SystemProperties.set("log.tag.AudioTrackShared", "D");
                            SystemProperties.set("log.tag.AudioEffect", "D");
                            SystemProperties.set("log.tag.ShootDetect", "D");
                            SystemProperties.set("log.tag.IEffectClient", "D");
                            SystemProperties.set("log.tag.IEffect", "D");

                            SystemProperties.set("log.tag.AudioFlinger", "D");
                            SystemProperties.set("log.tag.FastMixer", "D");
                            SystemProperties.set("log.tag.FastThread", "D");
                            SystemProperties.set("log.tag.AudioFlinger::EffectBase", "D");
                            SystemProperties.set("log.tag.AudioFlinger::EffectModule", "D");
                            SystemProperties.set("log.tag.AudioFlinger::EffectHandle", "D");
                            SystemProperties.set("log.tag.AudioFlinger::EffectChain", "D");
                            SystemProperties.set("log.tag.AudioFlinger::DeviceEffectProxy", "D");
                            SystemProperties.set("log.tag.AudioFlinger::DeviceEffectProxy::ProxyCallback", "D");
                            SystemProperties.set("log.tag.FastCapture", "D");
                            SystemProperties.set("log.tag.AudioHwDevice", "D");
                            SystemProperties.set("log.tag.AF::TrackBase", "D");
                            SystemProperties.set("log.tag.AF::TrackHandle", "D");
                            SystemProperties.set("log.tag.AF::Track", "D");
                            SystemProperties.set("log.tag.AF::OutputTrack", "D");
                            SystemProperties.set("log.tag.AF::PatchTrack", "D");
                            SystemProperties.set("log.tag.AF::OpRecordAudioMonitor", "D");
                            SystemProperties.set("log.tag.AF::RecordHandle", "D");
                            SystemProperties.set("log.tag.FastMixerState", "D");

                            SystemProperties.set("log.tag.APM::AudioPolicyEngine", "D");
                            SystemProperties.set("log.tag.AudioPolicyEffects", "D");
                            SystemProperties.set("log.tag.AudioPolicyIntefaceImpl", "D");
                            SystemProperties.set("log.tag.AudioPolicyService", "D");
                            SystemProperties.set("log.tag.APM::AudioPolicyEngine::Config", "D");
                            SystemProperties.set("log.tag.APM::AudioPolicyEngine::VolumeGroup", "D");
                            SystemProperties.set("log.tag.APM::AudioPolicyEngine::ProductStrategy", "D");
                            SystemProperties.set("log.tag.APM::AudioPolicyEngine::Base", "D");
                            SystemProperties.set("log.tag.APM::VolumeCurve", "D");
                            SystemProperties.set("log.tag.APM::Serializer", "D");
                            SystemProperties.set("log.tag.APM::Devices", "D");
                            SystemProperties.set("log.tag.APM::AudioInputDescriptor", "D");
                            SystemProperties.set("log.tag.APM::IOProfile", "D");
                            SystemProperties.set("log.tag.APM_ClientDescriptor", "D");
                            SystemProperties.set("log.tag.APM::AudioCollections", "D");
                            SystemProperties.set("log.tag.APM::AudioOutputDescriptor", "D");
                            SystemProperties.set("log.tag.AudioPolicyManagerCustom", "D");
                            SystemProperties.set("log.tag.APM_AudioPolicyManager", "D");
                        }
                    }
                    // Shown in toggle mode after either direction.
                    context.startActivity(intentToast);
                }
            }
        }
    }

    /**
     * Does nothing for this handler; logs are turned off through the stop and toggle paths of
     * handle.
     */
    @Override
    public void disableLog(Context context, boolean log_state) {

    }

    /**
     * Second platform branch for host 996996. The log counts as running only when
     * vendor.af.mixer.pcm and vendor.streamout.pcm.dump both read "1", and each defaults to "0".
     * Enabling writes =1 to the ten audio parameters and "1" to the five properties; disabling
     * writes 0 to all fifteen and copies the two dump folders.
     */
    public final void toggleMtkAudioLog(Context context, Intent intent) {
        String extra;
        boolean toggleSuccess = false;
        String codedData = intent.getData().getHost();
        // The loops below use the literal bounds 10 and 5, which equal these array lengths; adding
        // or removing an entry needs the matching bound changed too.
        String[] audiomtk = {"vendor.af.mixer.pcm", "vendor.af.track.pcm", "vendor.af.offload.write.raw", "vendor.af.resampler.pcm", "vendor.af.mixer.end.pcm", "vendor.af.record.dump.pcm", "vendor.af.effect.pcm", "vendor.af.mixer.drc.pcm", "vendor.af.dump.log", "vendor.aaudio.pcm"};
        String[] offloaddebug = {"vendor.streamout.pcm.dump", "vendor.streamout.dsp.dump", "vendor.a2dp.streamout.pcm", "vendor.streamin.dsp.dump", "vendor.streamin.pcm.dump"};

        Intent intentToast = IntentFactory.create(Intent.ACTION_MAIN, context, CitForToastActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
        Logger.debug("AudioCodeHandler", "MLOG_MAGIC_NUMBER_AUDIO -->");
        String audio_log = SystemProperties.get("vendor.af.mixer.pcm", "0");
        String pcm_offload = SystemProperties.get("vendor.streamout.pcm.dump", "0");
        if (AppConfig.Holder.INSTANCE.hasAction) {

            extra = intent.getStringExtra("extra_action");
            Logger.debug("AudioCodeHandler", extra);
            boolean is_toast = intent.getBooleanExtra("extra_is_toast", true);
            boolean is_catch_284 = intent.getBooleanExtra("extra_is_catch_284", true);

            if ("start".equals(extra)) {
                // Start re-enables unless both properties read "1"; for example, mixer "1" with
                // offload "0" rewrites all fifteen values to on.
                if (!TextUtils.equals(audio_log, "1") || !TextUtils.equals(pcm_offload, "1")) {
                    intentToast.putExtra("extra", context.getString(R.string.offline_audio_log_instructions));
                    for (int i = 0; i < 10; i++) {
                        AudioSystem.setParameters(new StringBuilder().append(audiomtk[i]).append("=1").toString());
                    }
                    for (int i = 0; i < 5; i++) {
                        SystemProperties.set(offloaddebug[i], "1");
                    }
                    // Wait up to one second for the property to take effect.
                    long beginTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - beginTime < 1000) {
                        // Success is judged from the mixer property alone; the five offload
                        // properties are not read back.
                        if (TextUtils.equals(SystemProperties.get("vendor.af.mixer.pcm", "0"), "1")) {
                            toggleSuccess = true;
                            break;
                        }
                    }
                    Logger.logFlag("request message: ", toggleSuccess, "AudioCodeHandler");
                    BugreportHelper.sendResultToBugReport(context, toggleSuccess, extra, codedData);
                } else {
                    BugreportHelper.sendResultToBugReport(context, true, extra, codedData);
                }
            } else if ("stop".equals(extra)) {
                intentToast.putExtra("extra", context.getString(R.string.offline_audio_log_stop_instructions));
                for (int i = 0; i < 10; i++) {
                    AudioSystem.setParameters(new StringBuilder().append(audiomtk[i]).append("=0").toString());
                }
                for (int i = 0; i < 5; i++) {
                    SystemProperties.set(offloaddebug[i], "0");
                }
                // The target folder path ends with a slash, and mkdirs creates any missing parent
                // folders.
                String audioDirPath = new StringBuilder("/sdcard/Xiaomi/diag_logs/audio_log").append("/").toString();
                File audio_dir = new File(audioDirPath);
                audio_dir.mkdirs();
                // Each array goes to LogCollector.execShell: the HAL dump is copied to
                // audio_hal_dump and the framework dump to audio_framwork_dump under that folder,
                // with the framework copy run first.
                String[] their_audio = {"cp -rf", "/data/vendor/audiohal/audio_dump", FilePathUtil.concat(audioDirPath, "audio_hal_dump")};
                String[] my_audio = {"cp -rf", "/sdcard/debuglogger/audio_dump", FilePathUtil.concat(audioDirPath, "audio_framwork_dump")};
                try {
                    LogCollector.execShell("AudioCodeHandler", my_audio, true);
                    LogCollector.execShell("AudioCodeHandler", their_audio, true);
                } catch (IOException | InterruptedException e2) {
                    // Copy failures are ignored.
                }

                if (is_catch_284) {
                    BugreportHelper.sendSecretCodeBroadcast(context);
                }

                BugreportHelper.sendResultToBugReport(context, true, extra, codedData);
            }
            if (is_toast) {
                context.startActivity(intentToast);
            }
        } else {
            // Toggle mode counts the log as on only when both properties read "1"; any mixed state
            // gets switched on.
            if (TextUtils.equals(audio_log, "1") && TextUtils.equals(pcm_offload, "1")) {
                intentToast.putExtra("extra", context.getString(R.string.offline_audio_log_stop_instructions));
                // Unlike the start/stop path, switching off in toggle mode also requests a media
                // scan of diag_logs on external storage.
                LogCollector.scanMediaFile(context, new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/diag_logs/").toString());
                for (int i = 0; i < 10; i++) {
                    AudioSystem.setParameters(new StringBuilder().append(audiomtk[i]).append("=0").toString());
                }
                for (int i = 0; i < 5; i++) {
                    SystemProperties.set(offloaddebug[i], "0");
                }
                String audioDirPath = new StringBuilder("/sdcard/Xiaomi/diag_logs/audio_log").append("/").toString();
                File audio_dir = new File(audioDirPath);
                audio_dir.mkdirs();
                String[] their_audio = {"cp -rf", "/data/vendor/audiohal/audio_dump", FilePathUtil.concat(audioDirPath, "audio_hal_dump")};
                String[] my_audio = {"cp -rf", "/sdcard/debuglogger/audio_dump", FilePathUtil.concat(audioDirPath, "audio_framwork_dump")};
                try {
                    LogCollector.execShell("AudioCodeHandler", my_audio, true);
                    LogCollector.execShell("AudioCodeHandler", their_audio, true);
                } catch (IOException | InterruptedException e3) {
                    // Copy failures are ignored.
                }
            } else {
                intentToast.putExtra("extra", context.getString(R.string.offline_audio_log_instructions));
                for (int i = 0; i < 10; i++) {
                    AudioSystem.setParameters(new StringBuilder().append(audiomtk[i]).append("=1").toString());
                }
                for (int i = 0; i < 5; i++) {
                    SystemProperties.set(offloaddebug[i], "1");
                }
            }
            context.startActivity(intentToast);
        }
    }

    /**
     * Third platform branch for host 996996. It flips audio_dump_switch through AudioManager and
     * tracks the state in debug.offline_log.enable, the same property the first branch reads, and
     * it has no hasAction path.
     */
    public final void toggleFranklinAudioLog(Context context, Intent intent) {
        // Fails early when the intent carries no data URI.
        intent.getData().getHost();
        Intent intentToast = new Intent(Intent.ACTION_MAIN);
        intentToast.setClass(context, CitForToastActivity.class);
        intentToast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String franklinAudioLogStatus = SystemProperties.get("debug.offline_log.enable", "false");
        Logger.debug("AudioCodeHandler", "MLOG_MAGIC_NUMBER_AUDIO Franklin-->");

        if (TextUtils.equals(franklinAudioLogStatus, "true")) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // The property is flipped before the null check, so with no AudioManager the state
            // still changes but the toast carries no text.
            SystemProperties.set("debug.offline_log.enable", "false");

            if (am != null) {
                Logger.debug("AudioCodeHandler", "DISABLE Franklin Audio Log dump");
                am.setParameters("audio_dump_switch=off");

                intentToast.putExtra("extra", context.getString(R.string.disable_franklin_audio_log));
            }
        } else {
            String extraaudiolog = "audio_dump_switch=on";
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            SystemProperties.set("debug.offline_log.enable", "true");
            if (am != null) {
                Logger.debug("AudioCodeHandler", "ENABLE Franklin Audio Log dump");
                am.setParameters(extraaudiolog);

                intentToast.putExtra("extra", context.getString(R.string.enable_franklin_audio_log));
            }
        }
        context.startActivity(intentToast);
    }
}
