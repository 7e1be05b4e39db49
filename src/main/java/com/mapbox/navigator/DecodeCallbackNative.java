package com.mapbox.navigator;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.Expected;

import java.util.List;

/**
 * Java handle for a native callback: peer holds the native pointer, and run and finalize are
 * implemented natively against it.
 */
public final class DecodeCallbackNative implements DecodeCallback {

  public long peer;

  @Override
  public native void run(@NonNull List<Expected<Location, String>> locations);

  public DecodeCallbackNative(long ptr) {
    peer = ptr;
  }

  @Override
  public native void finalize() throws Throwable;
}
