/*
 * A clickable text span that draws underlined in one of two colours; setPressed, called from the
 * touch handling, chooses which colour.
 */
package com.calvevel.app.view.gesture;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

public abstract class TouchableSpan extends ClickableSpan {
    public boolean pressed;
    public int normalColor;
    public int pressedColor;

    public TouchableSpan(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    public void setPressed(boolean isSelected) {
        pressed = isSelected;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // The colour is set after the super call so it replaces the link colour that ClickableSpan
        // applies.
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.setUnderlineText(true);
    }
}
