package com.calvevel.app.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * Base Fragment which gets its listener from the Activity.
 */
public abstract class CalvevelBasePageFragment<T extends CalvevelBasePageFragmentListener> extends CalvevelBaseFragment {

    @Nullable
    public T mListener;

    public Class<T> listenerClass;

    // Flag set when the activity is destroying state
    public boolean mActivityDestroying;

    /**
     * The listener class is passed to the activity in onAttach to look up the matching listener.
     */
    public CalvevelBasePageFragment(Class<T> listenerClass) {
        this.listenerClass = listenerClass;
    }

    /**
     * Final, and onListenerSet runs even when the listener is null.
     */
    public final void setListener(@Nullable T listener) {
        this.mListener = listener;
        onListenerSet();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The listener is fetched only if the activity implements CalvevelBasePageFragmentInterface.
        // The cast is unchecked, so the activity must return an instance of T. A null result keeps
        // the current listener.
        FragmentActivity activity = getActivity();
        if (activity instanceof CalvevelBasePageFragmentInterface) {
            CalvevelBasePageFragmentListener listener = ((CalvevelBasePageFragmentInterface) activity).getListener(listenerClass);
            if (listener != null) {
                setListener((T) listener);
            }
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach; the next onAttach fetches it again.
        mListener = null;
        super.onDetach();
    }

    @Nullable
    public T getListener() {
        return mListener;
    }

    public void onListenerSet(){

    }

    public void notifyActivityDestroying() {
        mActivityDestroying = true;
    }

    public void notifyActivityResumed() {
        mActivityDestroying = false;
    }
}
