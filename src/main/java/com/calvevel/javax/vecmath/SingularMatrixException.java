package com.calvevel.javax.vecmath;

/**
 * The SingularMatrixException is thrown whenever a matrix is found to be
 * singular when it is expected to be non-singular.
 */

public class SingularMatrixException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public SingularMatrixException() {
    }

    public SingularMatrixException(final String s) {
        super(s);
    }

}
