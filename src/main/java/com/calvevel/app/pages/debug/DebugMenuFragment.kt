/*
 * Builds a debug menu screen for switching the backend platform, choosing the platform used by
 * DataXYHelper, browsing Kubernetes service teams and opening detail screens through the fragment
 * listener. onContentViewCreated binds the views and fills the spinners. onResume attaches the
 * click and spinner listeners and onPause removes them, so no selection or click is handled while
 * the fragment is paused. Choosing another main platform resets several helpers, reloads the
 * Kubernetes list and restarts the process. The Kubernetes list is fetched asynchronously, and its
 * section is shown only after a successful response that arrives while the fragment is still
 * added.
 */
package com.calvevel.app.pages.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.pellenia.DataXYHelper
import com.calvevel.app.R
import com.calvevel.app.common.BaseGreenScreenFragment
import com.calvevel.app.stats.StatsWrapper
import com.calvevel.app.util.CalvevelAppBuildUtil
import com.calvevel.app.util.ParseHelper
import com.calvevel.services.CalvevelDownloadManager
import com.calvevel.services.RequestListener
import com.calvevel.services.utils.PlatformAppUtil
import com.calvevel.services.utils.PlatformConfig
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelToast
import com.calvevel.utils.PreferencesHelper
import com.calvevel.utils.ToggleFeatureHelper
import com.calvevel.utils.find
import com.calvevel.webservices.resource.json.KubernetesJsonStore
import com.calvevel.webservices.resource.json.config.CalvevelConfigHelper
import com.calvevel.webservices.resource.json.rubrics.RubricColorsHelper
import java.net.URL
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the debug menu and receives clicks for its menu rows; navigation is delegated to
 * mListener, typed by DebugMenuFragmentListener.
 */
class DebugMenuFragment : BaseGreenScreenFragment<DebugMenuFragmentListener>(DebugMenuFragmentListener::class.java),
    View.OnClickListener {
    /**
     * All view fields are assigned in onContentViewCreated, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var platformSpinner: Spinner
    /**
     * Shares one adapter with platformSpinner, so a position in either spinner maps to the same
     * Platform ordinal.
     */
    lateinit var platformSpinnerDataXY: Spinner
    lateinit var platformDetails: View
    lateinit var kubernetesTitle: View
    lateinit var kubernetesTeamSpinner: Spinner
    lateinit var kubernetesSeparator: View
    lateinit var toggleFeatures: View
    lateinit var fridayTechs: View
    lateinit var debugTools: View
    lateinit var logConsole: View
    lateinit var toggleFeatureClearer: View
    lateinit var applicationDetails: View
    lateinit var deviceDetails: View
    lateinit var gps: View
    lateinit var plan: View
    lateinit var dataxy: View

    override fun getTitle() = "Menu Debug"

    override fun getContentViewLayoutId(): Int = R.layout.fragment_debug_menu_content

    /**
     * initPlatformSpinners must run after every lookup, because it ends in loadKubernetesUrls,
     * which touches the Kubernetes title, spinner and separator.
     */
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        platformSpinner = view.findViewById(R.id.debug_menu_environment_platforms)
        platformSpinnerDataXY = view.findViewById(R.id.debug_menu_environment_platforms_dataxy)
        kubernetesTitle = view.findViewById(R.id.debug_menu_environment_branches_title)
        kubernetesTeamSpinner = view.findViewById(R.id.debug_menu_environment_branches)
        kubernetesSeparator = view.findViewById(R.id.debug_menu_environment_branches_separator)
        toggleFeatures = view.findViewById(R.id.debug_menu_toggle_feature)
        fridayTechs = view.findViewById(R.id.debug_menu_friday_tech)
        debugTools = view.findViewById(R.id.debug_menu_test_tools)
        logConsole = view.findViewById(R.id.debug_menu_log_console)
        toggleFeatureClearer = view.findViewById(R.id.debug_menu_log_clear_toggle_features)
        applicationDetails = view.findViewById(R.id.debug_menu_information_application)
        deviceDetails = view.findViewById(R.id.debug_menu_information_device)
        platformDetails = view.findViewById(R.id.debug_menu_information_platform)
        gps = view.findViewById(R.id.debug_menu_gps)
        plan = view.findViewById(R.id.debug_menu_plan)
        dataxy = view.findViewById(R.id.debug_menu_dataxy_points)

        initPlatformSpinners()
    }

    /**
     * Only the toggle-feature reset is handled locally; every other row is forwarded to mListener
     * and does nothing while mListener is null.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.debug_menu_dataxy_points -> mListener?.openDataXYPoints()
            R.id.debug_menu_test_tools -> mListener?.openTestTools()
            R.id.debug_menu_toggle_feature -> mListener?.openToggleFeatures()
            R.id.debug_menu_friday_tech -> mListener?.openFridayTechs()
            R.id.debug_menu_gps -> mListener?.openGPSDetails()
            R.id.debug_menu_information_application -> mListener?.openApplicationDetails()
            R.id.debug_menu_information_device -> mListener?.openDeviceDetails()
            R.id.debug_menu_information_platform -> mListener?.openPlatformDetails()
            R.id.debug_menu_log_clear_toggle_features -> clearToggleFeatures(v.context)
            R.id.debug_menu_log_console -> mListener?.openLogConsole()
            R.id.debug_menu_plan -> mListener?.openPlanDetails()
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing false detaches both the click listeners and the spinner listeners.
        setListenersEnabled(false)
    }

    override fun onResume() {
        super.onResume()
        setListenersEnabled(true)
        // Listeners are reattached before onDisplayed is reported, so the menu reacts to input as
        // soon as it is announced.
        mListener?.onDisplayed()
    }

    /**
     * Spinner positions equal enum ordinals because the item labels come from values() in
     * declaration order; for example, if the stored platform is the third constant, position 2 is
     * selected.
     */
    private fun initPlatformSpinners() {
        val context = platformSpinner.context
        val currentPlatform = PlatformConfig.Platform.valueOf(PlatformConfig.getPlatform(context))
        val values = PlatformConfig.Platform.values().map { it.name }
        val adapter = ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, values)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        platformSpinner.adapter = adapter
        platformSpinnerDataXY.adapter = adapter
        platformSpinner.setSelection(currentPlatform.ordinal)
        // If the stored DataXY debug flag is true, the DataXY spinner mirrors the main platform;
        // otherwise it shows PROD. The argument passed to the lookup is true only in non-release
        // builds.
        val currentDataXYPlatform =
            if (PreferencesHelper.instance.isDataXYPlatformDebug(!CalvevelAppBuildUtil.isReleaseVersion())) currentPlatform else PlatformConfig.Platform.PROD
        platformSpinnerDataXY.setSelection(currentDataXYPlatform.ordinal)

        loadKubernetesUrls()
    }

    /**
     * Any exception from ToggleFeatureHelper.clear is logged and reported with an error toast
     * instead of being propagated.
     */
    private fun clearToggleFeatures(context: Context) {
        try {
            ToggleFeatureHelper.clear(context)
            CalvevelToast.makeText(
                context,
                "Les Toggle Features sont bien réinitialisées.",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Logger.e(e)
            CalvevelToast.makeText(
                context,
                "Mince, une erreur est survenue. Et c'est pas nous !",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Only a boolean is stored: any non-PROD choice saves true. On the next init the DataXY
     * spinner therefore shows the main platform rather than the exact value picked.
     * updatePlatformConfig runs after the save.
     */
    private fun onDataXYPlatformSelected(context: Context, platform: PlatformConfig.Platform) {
        PreferencesHelper.instance.saveDataXYPlatformDebug(platform != PlatformConfig.Platform.PROD)
        DataXYHelper.updatePlatformConfig(context)
    }

    /**
     * Compares the picked position with the stored platform so that re-selecting the current
     * value, including the spinner's own initial selection callback, never triggers a switch and
     * restart.
     */
    private val platformItemListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val currentPlatform = PlatformConfig.Platform.values()[position]
            val context = platformSpinner.context
            val platform = PlatformConfig.getPlatform(context)
            //If new platform is the same, do nothing
            if (currentPlatform == PlatformConfig.Platform.valueOf(platform)) {
                return
            }
            switchPlatform(context, currentPlatform)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
    }

    /**
     * Has no same-value guard, so every selection callback rewrites the DataXY flag and calls
     * updatePlatformConfig again.
     */
    private val dataXYPlatformListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val currentPlatform = PlatformConfig.Platform.values()[position]
            val context = platformSpinner.context
            onDataXYPlatformSelected(context, currentPlatform)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
    }

    private fun setListenersEnabled(enabled: Boolean) {
        // The same value is used for every row: the fragment itself as click listener, or null to
        // detach it.
        val context = if (enabled) this else null
        toggleFeatures.setOnClickListener(context)
        fridayTechs.setOnClickListener(context)
        debugTools.setOnClickListener(context)
        logConsole.setOnClickListener(context)
        toggleFeatureClearer.setOnClickListener(context)
        applicationDetails.setOnClickListener(context)
        deviceDetails.setOnClickListener(context)
        platformDetails.setOnClickListener(context)
        gps.setOnClickListener(context)
        plan.setOnClickListener(context)
        dataxy.setOnClickListener(context)

        // Detached spinner listeners mean selection changes made while paused are not acted on.
        platformSpinner.onItemSelectedListener = if (enabled) platformItemListener else null
        platformSpinnerDataXY.onItemSelectedListener = if (enabled) dataXYPlatformListener else null
    }


    /**
     * The user is disconnected before the override, while the previous platform is still stored.
     * Every reinitialization runs after overridePlatform, so StatsWrapper receives the log URL and
     * site id of the new platform.
     */
    private fun switchPlatform(context: Context, platform: PlatformConfig.Platform) {
        ParseHelper.disconnectUser(context)
        PlatformConfig.overridePlatform(context, platform.name)
        PlatformAppUtil.initialize(context)
        ParseHelper.reset(context)
        StatsWrapper.reinitialize(context, PlatformConfig.getUrlLog(), PlatformAppUtil.getXitiSiteid())
        RubricColorsHelper.reinitialize(context)
        CalvevelConfigHelper.reinitialize(context)

        loadKubernetesUrls()
        // Runs last, after all helpers have been reset for the new platform.
        restartApp()
    }

    /**
     * Redémarrer l'application
     */
    private fun restartApp() {
        // The toast is shown before the one-second delay so that it is visible before the process
        // exits.
        Toast.makeText(
            requireContext(),
            "L'application doit redémarrer afin de prendre en compte la modification d'environnement.",
            Toast.LENGTH_SHORT
        ).show()

        val launchIntent = requireContext().packageManager.getLaunchIntentForPackage(requireContext().packageName)
        // Builds a task-clearing intent for the component of this package's launch intent, so the
        // app restarts from its entry activity.
        val restartIntent = Intent.makeRestartActivityTask(launchIntent?.component)
        // lifecycleScope is cancelled when the fragment's lifecycle is destroyed, so the restart
        // and the exit only happen if the fragment survives the 1000 ms delay.
        lifecycleScope.launch {
            delay(1000L)
            requireContext().startActivity(restartIntent)
            Runtime.getRuntime().exit(0)
        }
    }

    private fun loadKubernetesUrls() {
        // The section is hidden and its adapter and listener are cleared first, so a list from the
        // previous platform is never shown or acted on while the request is pending. On failure
        // the section stays hidden.
        kubernetesTitle.visibility = View.GONE
        kubernetesTeamSpinner.visibility = View.GONE
        kubernetesSeparator.visibility = View.GONE

        kubernetesTeamSpinner.adapter = null
        kubernetesTeamSpinner.onItemSelectedListener = null

        CalvevelDownloadManager.getKubernetesUrls(object : RequestListener<KubernetesJsonStore> {
            override fun onRequestFailure(throwable: Throwable) {
                CalvevelToast.makeText(
                    kubernetesTeamSpinner.context,
                    "Impossible d'afficher les urls kubernetes pour le moment.\nVérifiez votre connexion internet et l'accès au vpn (parce que c'est la snap)",
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onRequestSuccess(result: KubernetesJsonStore) {
                // The response may arrive after the fragment is detached; populateKubernetesTeams
                // calls requireContext, which would throw then.
                if (!isAdded) return
                populateKubernetesTeams(result)

                kubernetesTitle.visibility = View.VISIBLE
                kubernetesTeamSpinner.visibility = View.VISIBLE
                kubernetesSeparator.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Fills the team spinner: position 0 holds a label naming the current environment, and
     * positions 1 to n hold the service key names in the map's iteration order.
     */
    private fun populateKubernetesTeams(jsonStore: KubernetesJsonStore) {
        val services = jsonStore.services
        val urlMultiPathRoutes = PlatformConfig.getUrlMultiPathRoutes()
        val currentUrls = URL(urlMultiPathRoutes).host
        // Fallback label value: if no service item has the current host, the label shows the
        // stored platform name, for example "Actuel : PROD." when PROD is stored.
        var currentEnvironment = PlatformConfig.getPlatform(this.requireContext())

        // The current environment is the namespace of the first item served by the current host
        for (items in services.values) {
            // Only the first matching item of the first service list that contains the host is
            // used; later matches are ignored.
            val item = items.firstOrNull { it.host == currentUrls }
            if (item != null) {
                currentEnvironment = item.namespace
                break
            }
        }

        val values =
            listOf("Actuel : $currentEnvironment.") + services.keys.map { it.name }.toMutableList()
        val context = platformSpinner.context
        val adapter = ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, values)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        kubernetesTeamSpinner.adapter = adapter

        kubernetesTeamSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Setting the adapter makes the spinner report its initial position 0; this flag
            // swallows that first callback so it is not treated as a user pick.
            var ignoreSelection = true
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (ignoreSelection) {
                    ignoreSelection = false
                    return
                }
                // Position 0 is the label row and does nothing. A team pick opens its details,
                // then the listener is removed before the spinner is reset to 0, so the reset does
                // not reopen anything. After that, further picks do nothing until
                // loadKubernetesUrls runs again.
                if (position > 0) {
                    //If a team is clicked, display the details
                    val entry = services.find { key, _ -> key.name == values[position] }
                    entry?.let {
                        mListener?.openKubernetesUrlDetails(it.key, it.value)
                        kubernetesTeamSpinner.onItemSelectedListener = null
                        parent?.setSelection(0)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // On fait rien
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): DebugMenuFragment {
            // Always attaches an empty arguments Bundle; nothing is read from it in this class.
            val fragment = DebugMenuFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
