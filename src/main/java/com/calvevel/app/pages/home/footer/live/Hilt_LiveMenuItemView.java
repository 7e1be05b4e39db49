/*
 * Hilt base for the live menu item view. Every constructor injects the view's fields as soon as
 * the FrameLayout part is built, using a view component manager that is created on first use.
 */
package com.calvevel.app.pages.home.footer.live;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_LiveMenuItemView extends FrameLayout implements GeneratedComponentManagerHolder {
  public ViewComponentManager componentManager;

  public boolean injected;
  public Hilt_LiveMenuItemView(Context context) {
    super(context);
    // This runs inside the superclass constructor chain, so subclass constructor bodies see fields
    // that are already injected.
    inject();
  }

  public Hilt_LiveMenuItemView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    inject();
  }

  public Hilt_LiveMenuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inject();
  }

  /**
   * The four-argument FrameLayout constructor exists only from API 21.
   */
  @TargetApi(21)
  public Hilt_LiveMenuItemView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    inject();
  }

  public void inject() {
    // The flag makes later calls do nothing, so only the first call to inject reaches the
    // injector.
    if (!injected) {
      injected = true;
      ((LiveMenuItemView_GeneratedInjector) generatedComponent()).injectLiveMenuItemView(UnsafeCasts.<LiveMenuItemView>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ViewComponentManager createComponentManager() {
    return new ViewComponentManager(this, false);
  }

  @Override
  public final ViewComponentManager componentManager() {
    // Created lazily without locking, unlike the fragment's double-checked version.
    if (componentManager == null) {
      componentManager = createComponentManager();
    }
    return componentManager;
  }
}
