package com.calvevel.app.common;

/**
 * Interface for activity that can have Listener for fragment
 * Once the fragment is attached, it will ask for the listener.
 */
public interface CalvevelBasePageFragmentInterface {

    /**
     * Returns the listener for the given listener class
     *
     * @param klass the listener class requested by the fragment
     * @return the listener, or null
     */
    CalvevelBasePageFragmentListener getListener(Class<? extends CalvevelBasePageFragmentListener> klass);
}
