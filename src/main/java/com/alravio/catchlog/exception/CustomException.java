/*
 * Checked exception base whose printStackTrace override sends the full trace to the debug log
 * instead of the error stream.
 */
package com.alravio.catchlog.exception;

import android.util.Log;

public class CustomException extends Exception {
    public CustomException() {
        super();
    }

    public CustomException(String message) {
        super(message);
    }

    public CustomException(Throwable e) {
        super(e);
    }

    public CustomException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Log.getStackTraceString formats this exception and its cause chain into one string, which is
     * logged at debug level under a fixed tag.
     */
    @Override
    public void printStackTrace() {
        String stackTrace = Log.getStackTraceString(this);
        Log.d("CustomException", stackTrace);
    }
}
