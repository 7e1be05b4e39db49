/*
 * Entry point installed in the fragment component.
 * Hilt_MultiPathOptionsContentSpeedFragment.inject casts its component to this interface and calls
 * the single method to fill the fragment's injected members.
 */
package com.calvevel.app.pages.options.contents.speed;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MultiPathOptionsContentSpeedFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface MultiPathOptionsContentSpeedFragment_GeneratedInjector {
  void injectMultiPathOptionsContentSpeedFragment(
      MultiPathOptionsContentSpeedFragment multiPathOptionsContentSpeedFragment);
}
