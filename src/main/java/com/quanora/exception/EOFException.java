package com.quanora.exception;

/**
 * Exception thrown when the end of a file is reached.
 */
public class EOFException extends OException {
    /**
     * The no-argument constructor keeps the current message, which starts as empty.
     */
    public EOFException() {
        setMessage(super.getMessage());
    }

    /**
     * Because the starting message is empty, the result begins with a space.
     */
    public EOFException(String details) {
        appendMessage(details);
    }
}
