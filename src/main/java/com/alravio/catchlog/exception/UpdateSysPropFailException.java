/*
 * Checked exception for a failed system property write; it keeps the four standard constructors
 * and inherits CustomException's debug-log stack trace.
 */
package com.alravio.catchlog.exception;

public class UpdateSysPropFailException extends CustomException{

    public UpdateSysPropFailException() {
        super();
    }

    public UpdateSysPropFailException(String message) {
        super(message);
    }

    public UpdateSysPropFailException(Throwable e) {
        super(e);
    }

    public UpdateSysPropFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
