/*
 * Hilt entry-point interface installed in the fragment component; its single method injects
 * LoggedFragment's @Inject field liveMenuRequestManager.
 */
package com.calvevel.app.useraccount.ui;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = LoggedFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface LoggedFragment_GeneratedInjector {
  void injectLoggedFragment(LoggedFragment loggedFragment);
}
