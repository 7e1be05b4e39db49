/*
 * Checked exception used when the device has no network enabled.
 */
package com.calvevel.resource;

public class NoEnabledNetworkException extends Exception {

    public NoEnabledNetworkException() {
        super("No network is enabled on the device. User should activate one at least.");
    }
}
