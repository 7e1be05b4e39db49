/*
 * Entry point installed in the fragment component. Hilt_LiveMenuFragment casts its component to
 * this type and calls injectLiveMenuFragment from inject.
 */
package com.calvevel.app.pages.home.footer.live;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = LiveMenuFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface LiveMenuFragment_GeneratedInjector {
  void injectLiveMenuFragment(LiveMenuFragment liveMenuFragment);
}
