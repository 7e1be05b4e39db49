/*
 * Generated Hilt entry point installed in ActivityComponent; each activity-scoped component
 * implements injectCoreActivity to fill CoreActivity's injected members.
 */
package com.calvevel.app;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CoreActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CoreActivity_GeneratedInjector {
  void injectCoreActivity(CoreActivity coreActivity);
}
