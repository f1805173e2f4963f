package com.alravio.catchlog;

import android.media.AudioManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Stands in for the device's AudioManager.setParameters, which takes "key=value" with or without a
 * trailing ';' (the app sends "audio.codec.pa.debug=1", "audio_dump_switch=on"); Robolectric's
 * shadow refuses a string without it. Registered in robolectric.properties. Keeps what was set, in order.
 */
@Implements(AudioManager.class)
public class DeviceAudioManager extends ShadowAudioManager {
    public static final List<String> set = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        set.add(keyValuePairs);
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
