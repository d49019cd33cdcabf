/*
 * OException subtype whose details constructor leaves the message as a single space followed by
 * details.
 */
package com.quanora.exception;

public class UnsupportedMeasurementTypeException extends OException {
    public UnsupportedMeasurementTypeException() {
        setMessage(super.getMessage());
    }

    public UnsupportedMeasurementTypeException(String details) {
        appendMessage(details);
    }
}
