/*
 * Action-bar operations that screens call without knowing the platform level. An implementation
 * may ignore a call it cannot honour.
 */
package com.calvevel.app.ui.actionbar;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface CalvevelActionBar {

    void setDisplayShowCustomEnabled(boolean displayShowCustomEnabled);

    void setDisplayShowTitleEnabled(boolean displayShowTitleEnabled);

    void setCustomView(View customView);

    void setLogo(int logoResourceId);

    void setHomeButtonEnabled(boolean homeButtonEnabled);

    void setBackgroundDrawable(Drawable drawable);

    void show();

    void hide();

    void setDisplayHomeAsUpEnabled(boolean showHomeAsUp);
}
