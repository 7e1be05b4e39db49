/*
 * Immutable pair of an address type and its display label, both fixed by the constructor.
 */
package com.calvevel.app.map.layer;

import com.calvevel.webservices.resource.model.dao.CalvevelAddress;

public final class AddressInfo {
    public final CalvevelAddress.AddressType mType;
    public final String mLabel;

    public AddressInfo(CalvevelAddress.AddressType type, String label) {
        this.mType = type;
        this.mLabel = label;
    }
}
