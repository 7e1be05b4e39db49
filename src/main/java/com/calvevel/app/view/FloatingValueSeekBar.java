/*
 * SeekBar that keeps its own reference to the last thumb drawable set, so callers can read it back
 * through getSeekBarThumb.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class FloatingValueSeekBar extends SeekBar {

    /**
     * Has no initializer, so a thumb assigned while the superclass constructor runs is not reset
     * afterwards.
     */
    public Drawable thumb;

    public FloatingValueSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getSeekBarThumb() {
        return thumb;
    }

    @Override
    public void setThumb(final Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }
}
