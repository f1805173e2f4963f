/*
 * Immutable callback value that wraps an int code, with shared instances for codes 0 and 1.
 */
package unnamed;

public final class LogLevel implements LogCollector.Callback {
    public static final LogLevel ZERO = new LogLevel(0);
    public static final LogLevel ONE = new LogLevel(1);
    public final int code;

    public LogLevel(int code) {
        this.code = code;
    }
}
