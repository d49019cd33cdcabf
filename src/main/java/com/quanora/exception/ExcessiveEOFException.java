/*
 * OException subtype; with details, the message becomes one space followed by them.
 */
package com.quanora.exception;

public class ExcessiveEOFException extends OException {
    public ExcessiveEOFException() {
        setMessage(super.getMessage());
    }

    public ExcessiveEOFException(String details) {
        appendMessage(details);
    }
}
