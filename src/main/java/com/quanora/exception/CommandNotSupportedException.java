/*
 * OException subtype whose details constructor leaves the message as a space then details.
 */
package com.quanora.exception;

public class CommandNotSupportedException extends OException {
    public CommandNotSupportedException() {
        setMessage(super.getMessage());
    }

    public CommandNotSupportedException(String details) {
        appendMessage(details);
    }
}
