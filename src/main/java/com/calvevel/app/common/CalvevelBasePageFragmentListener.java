package com.calvevel.app.common;

/**
 * Listener with the needed methods to interact with the fragment
 */
public interface CalvevelBasePageFragmentListener {

}
