package unnamed;

import com.alravio.catchlog.handle.BaseCodeHandler;

import java.io.IOException;

/**
 * Modem 9959951 toggle stop: triggers the modem panic, as code 27284 does, so that a ramdump goes
 * with the modem_data log.
 */
public final class PanicTask implements Runnable {
    public PanicTask(BaseCodeHandler handler) {
    }

    @Override
    public void run() {
        try {
            LogCollector.execRootCommand("ModemCodeHandler", new String[]{"/data/qmi-framework-tests/qmi_acme_id_test", "read", "9999", "0"}, false);
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
    }
}
