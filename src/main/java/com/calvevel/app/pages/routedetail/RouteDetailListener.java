package com.calvevel.app.pages.routedetail;

import com.calvevel.app.common.CalvevelBasePageFragmentListener;
import com.calvevel.app.routes.CalvevelMultiPathRouteHolder;

/**
 * Callbacks shared by the road book and step-by-step pages to their host.
 */
public interface RouteDetailListener extends CalvevelBasePageFragmentListener {

    CalvevelMultiPathRouteHolder getSelectedRouteHolder();

    void onRouteDetailResumed();

    void performBackPressed();
}
