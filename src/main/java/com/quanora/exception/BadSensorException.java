/*
 * OException subtype; the details constructor yields a space followed by details.
 */
package com.quanora.exception;

public class BadSensorException extends OException {
    public BadSensorException() {
        setMessage(super.getMessage());
    }

    public BadSensorException(String details) {
        appendMessage(details);
    }
}
