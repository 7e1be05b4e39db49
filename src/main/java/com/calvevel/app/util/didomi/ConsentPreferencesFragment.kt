/*
 * Builds the consent dialog in code as a single vertical column: a title, four switches whose
 * checked state is read from DidomiHelper, and three buttons that each pass a choice to
 * DidomiHelper and then close the dialog. The switch lists must stay in the same order as
 * DidomiHelper's purposeGroups and vendorGroups, because saveChoice matches each answer to its
 * group by index.
 */
package com.calvevel.app.util.didomi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.calvevel.app.R

/**
 * The consent notice and preferences: one switch per purpose group and per vendor group of
 * [DidomiHelper], showing the stored choice, and buttons to accept all, refuse all or save.
 */
class ConsentPreferencesFragment : DialogFragment() {

    /**
     * addSwitch fills these lists in group order, so the switch at index 0 answers for group 0
     * when the save button maps them to Booleans.
     */
    private val purposeSwitches = ArrayList<SwitchCompat>()
    private val vendorSwitches = ArrayList<SwitchCompat>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = resources.getDimensionPixelSize(R.dimen.consent_padding)
        val root = LinearLayout(context).apply {
            id = R.id.consent_preferences_root
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        root.addView(TextView(context).apply { setText(R.string.consent_title) })
        fun addSwitch(list: MutableList<SwitchCompat>, label: Int, ids: List<String>, status: (String) -> Boolean) {
            list += SwitchCompat(context).apply {
                setText(label)
                // A switch is on only when every id in its group has a stored yes. An unanswered
                // purpose gives null, which fails the comparison with true, so the switch starts
                // off.
                isChecked = ids.all(status)
                root.addView(this)
            }
        }
        addSwitch(purposeSwitches, R.string.consent_purpose_services, DidomiHelper.purposeGroups[0]) { DidomiHelper.getUserConsentStatusForPurpose(it) == true }
        addSwitch(purposeSwitches, R.string.consent_purpose_geolocation, DidomiHelper.purposeGroups[1]) { DidomiHelper.getUserConsentStatusForPurpose(it) == true }
        addSwitch(vendorSwitches, R.string.consent_vendor_app, DidomiHelper.vendorGroups[0], DidomiHelper::getUserConsentStatusForVendor)
        addSwitch(vendorSwitches, R.string.consent_vendor_partners, DidomiHelper.vendorGroups[1], DidomiHelper::getUserConsentStatusForVendor)
        fun addButton(buttonId: Int, label: Int, onClick: () -> Unit) = root.addView(Button(context).apply {
            id = buttonId
            setText(label)
            // The button runs its action first and then closes the dialog, so the choice is stored
            // before the fragment goes away.
            setOnClickListener { onClick(); dismiss() }
        })
        addButton(R.id.consent_accept_all, R.string.consent_accept_all) { DidomiHelper.acceptConsent(true) }
        addButton(R.id.consent_refuse_all, R.string.consent_refuse_all) { DidomiHelper.acceptConsent(false) }
        addButton(R.id.consent_save, R.string.consent_save) {
            // Reads each switch at click time, giving one Boolean per group, for example [true,
            // false] for the two purpose groups.
            DidomiHelper.saveChoice(purposeSwitches.map { it.isChecked }, vendorSwitches.map { it.isChecked })
        }
        return root
    }
}
