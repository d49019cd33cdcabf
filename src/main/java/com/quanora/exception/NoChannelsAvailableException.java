/*
 * OException subtype whose details constructor sets the message to a space and then details.
 */
package com.quanora.exception;

public class NoChannelsAvailableException extends OException {
    public NoChannelsAvailableException() {
        setMessage(super.getMessage());
    }

    public NoChannelsAvailableException(String details) {
        appendMessage(details);
    }
}
