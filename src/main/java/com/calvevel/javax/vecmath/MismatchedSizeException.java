package com.calvevel.javax.vecmath;

/**
 * The MismatchSizeException is thrown whenever a set or getElement request has
 * a different dimension then the current array.
 */

public class MismatchedSizeException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public MismatchedSizeException() {
    }

    public MismatchedSizeException(String s) {
	super(s);
    }

}
