/*
 * OException subtype; with details, the message becomes one space followed by the details.
 */
package com.quanora.exception;

public class UnsupportedSensorException extends OException {
    public UnsupportedSensorException() {
        setMessage(super.getMessage());
    }

    public UnsupportedSensorException(String details) {
        appendMessage(details);
    }
}
