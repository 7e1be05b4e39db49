package com.calvevel.app.common.header;

import android.view.View;

import com.calvevel.app.R;
import com.calvevel.app.common.HeaderAnimationListener;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.app.util.CalvevelClickListener;
import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;

public class RouteHeaderManager extends HeaderManagerBase {

	// Views
	public final View summaryContainer;
	public final View goButton;
	public SearchHeaderRouteSummaryManager routeSummaryManager;

	public RouteHeaderManager(HeaderFragment fragment,
	                          View headerView,
	                          HeaderAnimationListener headerAnimationListener,
	                          HeaderFragmentInterface headerInterface) {
		super(fragment, headerAnimationListener, headerInterface);

		View summary = headerView.findViewById(R.id.search_header_route_summary_container);
		// The summary manager uses the same fragment and starts cleared.
		routeSummaryManager = new SearchHeaderRouteSummaryManager(fragment, summary);
		routeSummaryManager.clear();

		summaryContainer = headerView.findViewById(R.id.search_header_summary_container);
		goButton = headerView.findViewById(R.id.search_header_go);
	}

	/**
	 * Remove references to the Fragment & Interface before the instance is destroyed
	 */
	@Override
	public void destroy() {
		super.destroy();
		// After destroy, displayRoute and clearRouteSummary do nothing.
		routeSummaryManager = null;
	}

	/**
	 * Display the current route review based on calvevelLocation and route
	 *
	 * @param calvevelLocation the calvevelLocation selected by the user
	 * @param route         the route computed by the server
	 */
	public void displayRoute(CalvevelLocation calvevelLocation, CalvevelMultiPathRoute route) {
		if (routeSummaryManager != null) {
			routeSummaryManager.display(calvevelLocation, route);
		}
	}

	/**
	 * Clear route summary
	 */
	public void clearRouteSummary() {
		if (routeSummaryManager != null) {
			routeSummaryManager.clear();
		}
	}

	/**
	 * If go is clickable, attach click listener and define behaviour for an header's click
	 * If go is not clickable, remove click listener
	 *
	 * @param goClickable indicates if the go button can trigger a click action
	 */
	public void setGoClickEnabled(boolean goClickable) {
		// The listener goes on summaryContainer, not goButton, so the whole summary acts as the go
		// action. null removes it.
		CalvevelClickListener listener = goClickable ?
				new CalvevelClickListener() {
					@Override
					public void performClick(View v) {
						// After destroy, headerInterface is null and a click does nothing, not
						// even the stat.
						if (headerInterface != null) {
							new StatsBuilder().sendClickStat(R.id.search_header_go);
							headerInterface.onGoPressed();
						}
					}
				} : null;
		summaryContainer.setOnClickListener(listener);
	}

	/**
	 * Enable or disable the possibility to interact with go button and header
	 *
	 * @param enable indicates whether the button and the header can be clicked
	 */
	public void setGoEnabled(boolean enable) {
		// The enabled state and the summary click listener are always switched together. goButton
		// itself gets no listener here.
		goButton.setEnabled(enable);
		setGoClickEnabled(enable);
	}
}
