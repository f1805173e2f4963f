/*
 * Runs two shell commands in order on whatever thread runs it. An IOException or
 * InterruptedException from the first skips the second, and a failure in either logs the same
 * error.
 */
package unnamed;

import java.io.IOException;

/**
 * Runs two shell commands in turn, as CommandTask mode 0 runs one.
 */
public final class CommandPairTask implements Runnable {
    private final String[] first;
    private final String[] second;

    public CommandPairTask(String[] first, String[] second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        try {
            LogCollector.execShell("TouchCodeHandler", first, true);
            LogCollector.execShell("TouchCodeHandler", second, true);
        } catch (IOException | InterruptedException e) {
            Logger.error("TouchCodeHandler", "clearTouchLogs Fail!");
        }
    }
}
