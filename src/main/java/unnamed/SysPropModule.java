/*
 * start fills savedValues once per start/stop cycle, and isEnabled rereads each key and compares
 * it with that snapshot. stop discards the snapshot so the next start takes a fresh one.
 * readSysProp and writeSysProp are typed helpers over SysPropAccess that print failures instead of
 * throwing.
 */
package unnamed;

import android.annotation.SuppressLint;

import com.alravio.catchlog.exception.ReadNullSysPropException;
import com.alravio.catchlog.exception.UpdateSysPropFailException;

/** Snapshots system properties and reports whether they changed since. */
public abstract class SysPropModule implements TouchStateController {
    public String[] savedValues;
    public boolean valuesLoaded = false;

    public abstract String[] getPropKeys();

    @Override
    public void start() {
        String[] keys;
        // Runs once until stop; a null or empty key list leaves valuesLoaded false and savedValues
        // unset, so isEnabled returns false.
        if (this.valuesLoaded || (keys = getPropKeys()) == null || keys.length <= 0) {
            return;
        }
        this.savedValues = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            try {
                this.savedValues[i] = SysPropAccess.read(keys[i], String.class);
            } catch (ReadNullSysPropException e) {
                // A failed read leaves that slot null, which isEnabled then treats as changed.
                Logger.error("CameraBaseModule", e.getMessage());
            }
        }
        this.valuesLoaded = true;
    }

    @Override
    public void stop() {
        if (!this.valuesLoaded) {
            return;
        }
        this.savedValues = null;
        this.valuesLoaded = false;
    }

    @Override
    public boolean isEnabled() {
        String[] keys = getPropKeys();
        String[] saved = this.savedValues;
        // Without a snapshot that matches the key count, nothing counts as changed.
        if (saved != null && keys != null && saved.length == keys.length) {
            for (int i = 0; i < keys.length; i++) {
                try {
                    String value = SysPropAccess.read(keys[i], String.class);
                    // Saved "1" with a current read of "3" returns true immediately; later keys
                    // are not checked.
                    if (this.savedValues[i] == null || !this.savedValues[i].equals(value)) {
                        return true;
                    }
                } catch (ReadNullSysPropException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns returnTemplate when the read fails, yields null, or yields a value not of the
     * template's class: readSysProp(key, 0) gives back 0 unless an Integer is read.
     */
    public <T> T readSysProp(String key, T returnTemplate) {
        try {
            Object ret = SysPropAccess.read(key, returnTemplate.getClass());
            return (ret == null || !returnTemplate.getClass().isAssignableFrom(ret.getClass())) ? returnTemplate : (T) ret;
        } catch (ReadNullSysPropException e) {
            e.printStackTrace();
            return returnTemplate;
        }
    }

    @SuppressLint({"DefaultLocale"})
    public <T> void writeSysProp(String key, T value) {
        try {
            if (value instanceof Integer) {
                // Integers and longs are also logged in three bases: 10 logs as
                // Bin(1010),Dec(10),Hex(a).
                Logger.info("CameraBaseModule", String.format("set %s = Bin(%s),Dec(%d),Hex(%s)", key, Integer.toBinaryString(((Integer) value).intValue()), value, Integer.toHexString(((Integer) value).intValue())));
            } else if (value instanceof Long) {
                Logger.info("CameraBaseModule", String.format("set %s = Bin(%s),Dec(%d),Hex(%s)", key, Long.toBinaryString(((Long) value).longValue()), value, Long.toHexString(((Long) value).longValue())));
            }
            // Every value is written as its toString text; a failed write is only printed.
            SysPropAccess.write(key, value.toString());
        } catch (UpdateSysPropFailException e) {
            e.printStackTrace();
        }
    }
}
