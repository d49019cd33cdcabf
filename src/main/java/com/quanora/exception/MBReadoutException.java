/*
 * OException subtype; the details constructor yields a space followed by details.
 */
package com.quanora.exception;

public class MBReadoutException extends OException {
    public MBReadoutException() {
        setMessage(super.getMessage());
    }

    public MBReadoutException(String details) {
        appendMessage(details);
    }
}
