/*
 * Entry point installed in the activity component; the component implements it, which lets
 * Hilt_MyTripsActivity cast the component and inject a MyTripsActivity.
 */
package com.calvevel.mytrips;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MyTripsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface MyTripsActivity_GeneratedInjector {
  void injectMyTripsActivity(MyTripsActivity activity);
}
