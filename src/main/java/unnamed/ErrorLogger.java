package unnamed;

public final class ErrorLogger {

    /**
     * The context argument is the log tag. The message is prefix plus the exception's toString.
     */
    public static void logError(String prefix, Exception e, String context) {
        Logger.warn(context, prefix + e);
    }

}
