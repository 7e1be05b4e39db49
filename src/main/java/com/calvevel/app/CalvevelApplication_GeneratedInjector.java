/*
 * Generated Hilt entry point tied to CalvevelApplication through OriginatingElement and installed
 * in SingletonComponent, so the injection method sits on the application-wide component.
 */
package com.calvevel.app;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CalvevelApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface CalvevelApplication_GeneratedInjector {
  /**
   * Hilt's singleton component implements this to inject CalvevelApplication's fields.
   */
  void injectCalvevelApplication(CalvevelApplication calvevelApplication);
}
