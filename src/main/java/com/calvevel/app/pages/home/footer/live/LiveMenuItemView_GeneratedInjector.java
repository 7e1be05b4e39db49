/*
 * Entry point installed in the view component. Hilt_LiveMenuItemView casts its component to this
 * type to inject a LiveMenuItemView.
 */
package com.calvevel.app.pages.home.footer.live;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = LiveMenuItemView.class
)
@GeneratedEntryPoint
@InstallIn(ViewComponent.class)
public interface LiveMenuItemView_GeneratedInjector {
  void injectLiveMenuItemView(LiveMenuItemView liveMenuItemView);
}
