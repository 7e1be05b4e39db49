package com.calvevel.map;

/**
 * A callback for an operation that occurs in a finite amount of time.
 */
public interface CancelableCallback {

    /**
     * Called when the operation completes.
     */
    void onFinish();

    /**
     * Called when the operation is stopped prior to completion.
     */
    void onCancel();

}
