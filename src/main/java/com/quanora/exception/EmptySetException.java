package com.quanora.exception;

/**
 * Generic Exception thrown when there are no results.
 */
public class EmptySetException extends OException {
    /**
     * The no-argument constructor keeps the current message, which starts as empty.
     */
    public EmptySetException() {
        setMessage(super.getMessage());
    }

    /**
     * Because the starting message is empty, the result begins with a space.
     */
    public EmptySetException(String details) {
        appendMessage(details);
    }
}
