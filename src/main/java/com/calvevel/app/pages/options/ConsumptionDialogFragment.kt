/*
 * Shows a title-less dialog for editing one number, with a label, unit and starting text read from
 * the arguments that newInstance sets. A text watcher keeps the field as a decimal written with a
 * comma and undoes any edit that stops it parsing. Cancel and validate both report to the listener
 * and then close the dialog. Validate sends the value parsed as a Double.
 */
package com.calvevel.app.pages.options

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.calvevel.app.R

class ConsumptionDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * Must be set by the caller after newInstance. It is not saved in the arguments, so a fragment
     * the system recreates has no listener, and its buttons only close it.
     */
    var listener: OnConsumptionChangeListener? = null
    private lateinit var valueEditText: EditText

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Disable title display
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
            // Opens the keyboard with the dialog, since the field takes focus straight away in
            // onViewCreated.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        return dialog
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewRoot = inflater.inflate(R.layout.dialog_text_editer, container, false)
        valueEditText = viewRoot.findViewById(R.id.dialog_text_editer_value)

        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if no arguments were set, so the fragment has to be built through newInstance.
        val bundle = requireArguments()
        val label = bundle.getString(LABEL_KEY)
        view.findViewById<TextView>(R.id.dialog_text_editer_title).text = label

        val unit = bundle.getString(UNIT_KEY)
        view.findViewById<TextView>(R.id.dialog_text_editer_unit).text = unit


        valueEditText.addTextChangedListener(object : TextWatcher {
            // Holds the last text that parsed as a number, written with commas. Any edit that
            // fails to parse is replaced by it. It starts empty, so an invalid first entry clears
            // the field.
            private var lastFormattedText = ""

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Empty text is left alone so the field can be cleared. Any other text is tested with
            // commas read as dots. Typing 12.5 parses and is shown as 12,5. Adding another comma
            // gives 12,5, which is read as 12.5. and fails, so the field goes back to 12,5.
            override fun afterTextChanged(editable: Editable) {
                editable.toString().takeIf { it.isNotEmpty() }
                    ?.let {
                        try {
                            it.replace(",", ".").toDouble()
                            lastFormattedText = it.replace(".", ",")
                        } catch (e: NumberFormatException) {
                            // Do Nothing
                        }
                        // The watcher is removed while it rewrites the text, because setText would
                        // otherwise call afterTextChanged again and loop.
                        valueEditText.removeTextChangedListener(this)
                        valueEditText.setText(lastFormattedText)
                        // setText leaves the cursor at the start, so it is moved back to the end
                        // for further typing.
                        valueEditText.setSelection(lastFormattedText.length)
                        valueEditText.addTextChangedListener(this)
                    }
            }
        })
        // Runs after the watcher is added, so a default such as 5.2 is shown as 5,2. A default
        // that does not parse is cleared.
        valueEditText.setText(bundle.getString(DEFAULT_CONSUMPTION_KEY))
        valueEditText.requestFocus()

        view.findViewById<View>(R.id.dialog_text_editer_cancel).setOnClickListener(this)
        view.findViewById<View>(R.id.dialog_text_editer_validate).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_text_editer_cancel -> listener?.onConsumptionChangeCanceled()
            // Commas are turned back into dots before parsing. If the text is empty or does not
            // parse, no callback is made, but the dialog still closes below.
            R.id.dialog_text_editer_validate -> try {
                listener?.onConsumptionChange(valueEditText.text.toString().replace(",", ".").toDouble())
            } catch (e: NumberFormatException) {
                // Do nothing
            }
            else -> {}
        }
        // Runs for both buttons, so the dialog closes whether or not a value was sent.
        dismissAllowingStateLoss()
    }

    interface OnConsumptionChangeListener {
        fun onConsumptionChange(newConsumption: Double)
        fun onConsumptionChangeCanceled()
    }

    companion object {
        private const val LABEL_KEY = "ConsumptionDialogFragment.label"
        private const val DEFAULT_CONSUMPTION_KEY = "ConsumptionDialogFragment.defaultConsumption"
        private const val UNIT_KEY = "ConsumptionDialogFragment.unit"
        const val TAG = "ConsumptionDialogFragment"

        @JvmStatic
        fun newInstance(label: String, defaultConsumption: String?, unit: String?): ConsumptionDialogFragment {
            val dialog = ConsumptionDialogFragment()
            val args = Bundle()
            args.putString(LABEL_KEY, label)
            args.putString(DEFAULT_CONSUMPTION_KEY, defaultConsumption)
            args.putString(UNIT_KEY, unit)
            dialog.arguments = args
            return dialog
        }
    }
}
