/*
 * EditText that drops its focus when the Back key is released, before the input method handles
 * that key.
 */
package com.calvevel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class AutoClearFocusEditText extends EditText {
    public AutoClearFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.getAction() == KeyEvent.ACTION_UP)) {
            clearFocus();
            // Returning false still hands the Back key on to the input method, for example so it
            // can hide itself.
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
