package com.calvevel.mappygps.ui.view.subHeader.error

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import com.calvevel.mappygps.databinding.GpsLayoutGpsErrorAlertBinding

/**
 * Header banner for a connection or service error: a message beside a spinning progress bar.
 */
class ErrorAlertView : FrameLayout {

    private val binding = GpsLayoutGpsErrorAlertBinding.inflate(LayoutInflater.from(context), this)

    @UiThread
    constructor(context: Context) : super(context)

    @UiThread
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @UiThread
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Shows the given message and returns this view, so the caller can fade it in.
     */
    fun update(@StringRes message: Int): View {
        binding.layoutGpsAlertText.setText(message)
        return this
    }
}
