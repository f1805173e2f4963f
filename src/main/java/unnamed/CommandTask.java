/*
 * Runs a shell command array and is meant to be posted to a background handler. Mode 0 calls
 * execShell with a true flag and logs a failure under the TouchCodeHandler tag. Every other mode
 * calls execShellForOutput with false and discards its output. Caught exceptions are only logged.
 */
package unnamed;

import com.alravio.catchlog.handle.WifiCodeHandler;

import java.io.IOException;
import java.util.List;

public final class CommandTask implements Runnable {
    public final int mode;
    public final String[] commands;

    public CommandTask(String[] commands, int mode) {
        this.mode = mode;
        this.commands = commands;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                try {
                    LogCollector.execShell("TouchCodeHandler", this.commands, true);
                } catch (IOException | InterruptedException e) {
                    Logger.error("TouchCodeHandler", "initDumpDir Fail!");
                }
                return;
            }
            default: {
                try {
                    LogCollector.execShellForOutput("tracepath_ip", this.commands, false);
                } catch (Exception e) {
                    Logger.error("WifiCodeHandler", "Exception for tracepath_name:" + e);
                }
                return;
            }
        }
    }
}
