/*
 * OException subtype; the details constructor yields a space followed by details.
 */
package com.quanora.exception;

public class ReadException extends OException {
    public ReadException() {
        setMessage(super.getMessage());
    }

    public ReadException(String details) {
        appendMessage(details);
    }
}
