/*
 * Wraps a platform AlertDialog whose content is an inflated two-button layout, set up through the
 * nested fluent builder. The builder setters only record values, and build() passes the whole
 * builder to the private constructor. That constructor fills in the title, message and buttons,
 * and hides any of them left without content. A button click first calls the DialogYesNoListener
 * and then cancels the dialog, so the cancel and dismiss listeners also run. After that, callers
 * show, dismiss or reach the wrapped dialog through the small delegate members.
 */
package com.calvevel.calvevel_common_ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * Two-button dialog configured by CalvevelDialogBuilder. Any title, message or button without content
 * is hidden.
 */
class CalvevelDialog private constructor(builder: CalvevelDialogBuilder) {

    /**
     * Assigned at the end of init. The button click lambdas read it only when a button is clicked,
     * and by then it is set.
     */
    private val alertDialog: AlertDialog

    init {
        val dialogView =
            LayoutInflater.from(builder.context).inflate(R.layout.cui_dialog_yes_no, null)
        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialog_yes_no_title)
        val dialogDescription = dialogView.findViewById<TextView>(R.id.dialog_yes_no_description)
        val dialogPositiveButton = dialogView.findViewById<Button>(R.id.dialog_yes_no_positive_button)
        val dialogNegativeButton = dialogView.findViewById<Button>(R.id.dialog_yes_no_negative_button)

        // Title and message use the same helper. Each is hidden only when it has no text and no
        // compound drawables, so a drawable alone keeps it visible.
        setupTextView(dialogTitle, builder.title, builder.drawableTitle)
        setupTextView(dialogDescription, builder.message, builder.drawableMessage)

        setupButton(dialogPositiveButton, builder.positiveButton) {
            builder.onClickListener?.onPositiveButtonClick()
        }
        val backgroundPositiveButton = builder.backgroundPositiveButton
        val textColorPositiveButton = builder.textColorPositiveButton
        // The custom look applies only when both resources are set. positiveButtonTheme always
        // sets them together. The negative button always keeps the layout's styling.
        if (backgroundPositiveButton != null && textColorPositiveButton != null) {
            dialogPositiveButton.setBackgroundResource(backgroundPositiveButton)
            dialogPositiveButton.setTextColor(
                ContextCompat.getColorStateList(
                    builder.context,
                    textColorPositiveButton
                )
            )
        }

        setupButton(dialogNegativeButton, builder.negativeButton) {
            builder.onClickListener?.onNegativeButtonClick()
        }
        // With cancelable false, which is the default, back presses and outside touches leave the
        // dialog open. Only the buttons or dismiss() close it.
        alertDialog = AlertDialog
            .Builder(builder.context, R.style.cui_CalvevelTheme_Dialog)
            .setView(dialogView)
            .setCancelable(builder.cancelable)
            .create()
        alertDialog.setCanceledOnTouchOutside(builder.cancelable)
        // A transparent window background lets only the inflated layout's own background show.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.setOnDismissListener(builder.onDismissListener)
        alertDialog.setOnCancelListener(builder.onCancelListener)
    }

    private fun setupTextView(dialogTitle: TextView, title: CharSequence?, drawables: List<Drawable?>) {
        // Example: a null title with drawableTitle(icon, null, null, null) stays visible and shows
        // only the icon.
        if (title.isNullOrEmpty() && drawables.isEmpty()) {
            dialogTitle.visibility = View.GONE
        } else {
            dialogTitle.visibility = View.VISIBLE
            dialogTitle.text = title
            if (drawables.isNotEmpty()) {
                // Indexing 0 to 3 relies on the builder storing either an empty list or four
                // entries in left, top, right, bottom order; a null entry leaves that side empty.
                dialogTitle.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
            }
        }
    }

    private fun setupButton(button: Button, text: CharSequence?, action: () -> Unit) {
        if (text.isNullOrEmpty()) {
            button.visibility = View.GONE
        } else {
            button.visibility = View.VISIBLE
            button.text = text
            button.setOnClickListener {
                action()
                // cancel() rather than dismiss() runs the OnCancelListener and then dismisses,
                // which fires the OnDismissListener too. Both run after the button's listener
                // callback.
                alertDialog.cancel()
            }
        }
    }

    fun show() = alertDialog.show()
    fun dismiss() = alertDialog.dismiss()
    /**
     * Exposes the underlying AlertDialog for calls this wrapper does not forward.
     */
    fun get(): AlertDialog = alertDialog
    val isShowing
        get() = alertDialog.isShowing

    /**
     * Adapter for callers that only handle the positive button. A negative click still cancels the
     * dialog but calls nothing else.
     */
    abstract class DialogYesListener : DialogYesNoListener {
        override fun onNegativeButtonClick() {}
    }

    interface DialogYesNoListener {
        fun onPositiveButtonClick()
        fun onNegativeButtonClick()
    }

    @Keep
    data class CalvevelDialogBuilder(val context: Context) {
        internal var title: CharSequence? = null
        internal var message: CharSequence? = null
        /**
         * Button labels stay null until set, and a null or empty label hides that button.
         */
        internal var positiveButton: String? = null
        internal var negativeButton: String? = null
        internal var onClickListener: DialogYesNoListener? = null
        internal var onDismissListener: DialogInterface.OnDismissListener? = null
        internal var onCancelListener: DialogInterface.OnCancelListener? = null
        internal var cancelable: Boolean = false
        internal var backgroundPositiveButton: Int? = null
        internal var textColorPositiveButton: Int? = null
        /**
         * An empty list means no compound drawables. The drawable setters replace it with exactly
         * four entries.
         */
        internal var drawableTitle: List<Drawable?> = ArrayList()
        internal var drawableMessage: List<Drawable?> = ArrayList()

        fun title(title: String): CalvevelDialogBuilder {
            this.title = title
            return this
        }

        fun message(message: String): CalvevelDialogBuilder {
            this.message = message
            return this
        }

        fun message(message: CharSequence): CalvevelDialogBuilder {
            this.message = message
            return this
        }

        fun positiveButton(positiveButton: String): CalvevelDialogBuilder {
            this.positiveButton = positiveButton
            return this
        }

        fun negativeButton(negativeButton: String): CalvevelDialogBuilder {
            this.negativeButton = negativeButton
            return this
        }

        fun onClickListener(onClickListener: DialogYesNoListener?): CalvevelDialogBuilder {
            this.onClickListener = onClickListener
            return this
        }

        fun onDismissListener(listener: DialogInterface.OnDismissListener?): CalvevelDialogBuilder {
            this.onDismissListener = listener
            return this
        }

        fun onCancelListener(listener: DialogInterface.OnCancelListener?): CalvevelDialogBuilder {
            this.onCancelListener = listener
            return this
        }

        fun cancelable(cancelable: Boolean): CalvevelDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun positiveButtonTheme(@DrawableRes resBackground: Int, @ColorRes resTextColor: Int): CalvevelDialogBuilder {
            this.backgroundPositiveButton = resBackground
            this.textColorPositiveButton = resTextColor
            return this
        }

        fun drawableTitle(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?): CalvevelDialogBuilder {
            this.drawableTitle = arrayListOf(left, top, right, bottom)
            return this
        }

        fun drawableMessage(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?): CalvevelDialogBuilder {
            this.drawableMessage = arrayListOf(left, top, right, bottom)
            return this
        }

        fun build(): CalvevelDialog {
            return CalvevelDialog(this)
        }

        /**
         * Resource overloads resolve the text at call time through the builder's context.
         * Whichever overload is called last wins.
         */
        fun title(@StringRes title: Int): CalvevelDialogBuilder {
            this.title = context.getString(title)
            return this
        }

        fun message(@StringRes message: Int): CalvevelDialogBuilder {
            this.message = context.getString(message)
            return this
        }

        fun positiveButton(@StringRes positiveButton: Int): CalvevelDialogBuilder {
            this.positiveButton = context.getString(positiveButton)
            return this
        }

        fun negativeButton(@StringRes negativeButton: Int): CalvevelDialogBuilder {
            this.negativeButton = context.getString(negativeButton)
            return this
        }

        /**
         * Wraps the lambda in the platform listener interface, replacing any listener set earlier
         * by either overload.
         */
        fun onCancelListener(listener: () -> Unit): CalvevelDialogBuilder {
            this.onCancelListener = DialogInterface.OnCancelListener { listener() }
            return this
        }

        fun onDismissListener(listener: () -> Unit): CalvevelDialogBuilder {
            this.onDismissListener = DialogInterface.OnDismissListener { listener() }
            return this
        }

        /**
         * Uses the library's own yes string, while positiveButtonWithOk uses the platform's ok
         * string.
         */
        fun positiveButtonWithYes(): CalvevelDialogBuilder {
            this.positiveButton = context.getString(R.string.cui_yes)
            return this
        }

        fun positiveButtonWithOk(): CalvevelDialogBuilder {
            this.positiveButton = context.getString(android.R.string.ok)
            return this
        }

        fun negativeButtonWithCancel(): CalvevelDialogBuilder {
            this.negativeButton = context.getString(R.string.cui_cancel)
            return this
        }
    }
}
