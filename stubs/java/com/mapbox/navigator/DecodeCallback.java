package com.mapbox.navigator;

import androidx.annotation.NonNull;

import com.mapbox.bindgen.Expected;

import java.util.List;

/**
 * Stand-in for the Mapbox navigator DecodeCallback of the native navigator libraries, which are not served: what
 * OpenLRDecoder hands the decoded locations to.
 */
public interface DecodeCallback {

  void run(@NonNull List<Expected<Location, String>> locations);
}
