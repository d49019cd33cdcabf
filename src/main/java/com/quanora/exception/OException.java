/*
 * Checked exception base whose message is a plain string field, returned by getMessage and changed
 * through set, append and prepend.
 */
package com.quanora.exception;

/**
 * Generic base exception whose message can be set, appended to or prepended to.
 */
public class OException extends Exception {
    String message = "";
    StackTraceElement[] stackTrace;
    public static final int NO_CHANS_IN_HEADER_ERR = 1;

    public OException() {
    }

    public OException(String message) {
        this.appendMessage(message);
    }

    public OException(String message, Exception e) {
        setMessage(message);
        e.printStackTrace();
    }

    /**
     * Joins with one space even when the message is empty, so a fresh instance that appends "x"
     * holds " x".
     */
    public void appendMessage(String details) {
        message = getMessage() + ' ' + details;
    }

    public void prependMessage(String details) {
        message = details + ' ' + getMessage();
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
