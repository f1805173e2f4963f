/*
 * Checked exception for a system property read that yields null; it keeps the four standard
 * constructors and inherits CustomException's debug-log stack trace.
 */
package com.alravio.catchlog.exception;

public class ReadNullSysPropException extends CustomException{

    public ReadNullSysPropException() {
        super();
    }

    public ReadNullSysPropException(String message) {
        super(message);
    }

    public ReadNullSysPropException(Throwable e) {
        super(e);
    }

    public ReadNullSysPropException(String message, Throwable cause) {
        super(message, cause);
    }
}
