/*
 * Hilt entry point installed in the fragment component, through which the component injects the
 * members of a MultiPathOptionsFragment.
 */
package com.calvevel.app.pages.options;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MultiPathOptionsFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface MultiPathOptionsFragment_GeneratedInjector {
  void injectMultiPathOptionsFragment(MultiPathOptionsFragment multiPathOptionsFragment);
}
