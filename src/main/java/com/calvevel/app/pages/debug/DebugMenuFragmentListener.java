/*
 * Callbacks the debug menu uses to report that it is displayed and to open each detail screen,
 * with one method for each entry.
 */
package com.calvevel.app.pages.debug;

import com.calvevel.app.common.BaseGreenScreenFragmentListener;
import com.calvevel.webservices.resource.json.KubernetesItemJson;
import com.calvevel.webservices.resource.json.KubernetesJsonStore;

import java.util.List;

public interface DebugMenuFragmentListener extends BaseGreenScreenFragmentListener {

	// displaying
	void onDisplayed();

	void openDeviceDetails();

	void openApplicationDetails();

	void openGPSDetails();

	void openPlatformDetails();

	void openPlanDetails();

	void openTestTools();

	void openDataXYPoints();

	void openFridayTechs();

	void openToggleFeatures();


	/**
	 * Receives the chosen service together with the list of items to show for it.
	 */
	void openKubernetesUrlDetails( KubernetesJsonStore.Service service,
			 List<KubernetesItemJson> kubernetesItems );


	void openLogConsole();

}
