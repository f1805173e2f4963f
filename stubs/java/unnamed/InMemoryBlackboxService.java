package unnamed;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor blackbox HAL (IBlackboxService, a vendor AIDL service that exists only
 * on the device). Config values live in memory (unset reads 0); the dmesg calls write one line of
 * text naming the request into the descriptor. The host (the runner and the tests, through
 * Phone.vendorServices) registers it with the service manager under DESCRIPTOR + "/default",
 * where BlackBoxUtils looks the service up, as the phone has it.
 */
public class InMemoryBlackboxService implements IBlackboxService {
    /** "group/key" -> value. */
    public final Map<String, Integer> config = new HashMap<>();

    @Override
    public int getBlackboxConfig(String name, String flag) {
        Integer value = config.get(name + "/" + flag);
        return value == null ? 0 : value;
    }

    @Override
    public int setBlackboxConfig(String name, String flag, int value) {
        config.put(name + "/" + flag, value);
        return 0;
    }

    @Override
    public void getRuntimeLog(String fileName, int fileSizeKb, ParcelFileDescriptor pfd) {
        write(pfd, "blackbox stand-in: runtime dmesg for " + fileName + "\n");
    }

    @Override
    public void getStreamLogByPfd(String fileName, byte streamType, int fileSizeKb, ParcelFileDescriptor pfd) {
        write(pfd, "blackbox stand-in: stream " + streamType + " dmesg for " + fileName + "\n");
    }

    private static void write(ParcelFileDescriptor pfd, String text) {
        try {
            // Not closed here: the caller owns the descriptor and closes it.
            FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
