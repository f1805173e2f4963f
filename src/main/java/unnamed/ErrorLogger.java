package unnamed;

public final class ErrorLogger {

    /**
     * Logs at warn level under tag; the message is prefix plus the exception's toString.
     */
    public static void logError(String prefix, Exception e, String tag) {
        Logger.warn(tag, prefix + e);
    }

}
