package com.calvevel.app.map;

import com.calvevel.webservices.resource.model.dao.CalvevelLocation;

/**
 * Wrapper of a {@link com.calvevel.webservices.resource.model.dao.CalvevelLocation} with the popup title and subtitle,
 * used as the tag of the popup marker.
 */

public class PopupLocationHolder {

    /**
     * The held Calvevel Location.
     */
    public final CalvevelLocation mLocation;

    /**
     * Title and subtitle taken from the popup loader when the popup marker was last updated.
     */
    public final String mTitle;
    public final String mSubtitle;

    public PopupLocationHolder(final CalvevelLocation location, final String title, final String subtitle) {
        mLocation = location;
        mTitle = title;
        mSubtitle = subtitle;
    }
}
