/*
 * DrawerLayout that reports every key press and every key release as unhandled. DrawerLayout's own
 * key handling is skipped, and key events pass on to other handlers.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

public class CalvevelDrawerLayout extends DrawerLayout {
    public CalvevelDrawerLayout(@NonNull Context context) {
        super(context);
    }

    public CalvevelDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CalvevelDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false without calling super bypasses the base class for key downs. onKeyUp does
     * the same for releases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
