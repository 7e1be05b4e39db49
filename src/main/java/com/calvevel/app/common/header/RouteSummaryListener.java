/*
 * Callback given the non-null origin location and the multi-path route once a route summary is
 * displayed.
 */
package com.calvevel.app.common.header;

import androidx.annotation.NonNull;

import com.calvevel.webservices.resource.model.dao.CalvevelLocation;
import com.calvevel.webservices.resource.model.dao.CalvevelMultiPathRoute;

public interface RouteSummaryListener {
    void onRouteSummaryDisplayed(@NonNull CalvevelLocation origin, @NonNull CalvevelMultiPathRoute destination);
}
