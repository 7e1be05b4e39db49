/*
 * Turns a location proto into display strings: a short name, a full address line, an area line and
 * a two-line popin. Most methods build on the address fallback order way, then dependent locality,
 * then area label. The area label is the postal code and then the town, or the sub-country when
 * there is no town. None of them mutate the protos.
 */
package com.calvevel.app.ui.location;

import android.content.res.Resources;
import android.text.TextUtils;

import com.calvevel.app.R;
import com.calvevel.resource.proto.AddressProtos;
import com.calvevel.resource.proto.LocationProtos;

/**
 * Utils class to manage {@link LocationProtos.Location} display (label, full address label, popin infos)
 */
public class LocationUtils {

    /**
     * @param location the {@link LocationProtos.Location}
     * @return the {@link LocationProtos.Location} label, or the address part if label does not exists
     */
    public static String getLocationNameLabel(LocationProtos.Location location) {
        // An empty builder means a location with neither a label nor an address gives "".
        StringBuilder nameLabel = new StringBuilder();

        // Location Has label
        if (location.hasLabel()) {
            nameLabel.append(location.getLabel());
         // Has no label : use Address
        } else if (location.hasAddress()) {
            // Delegates to getAdressPart, so an address without a way or dependent locality still
            // yields its area label.
            nameLabel.append(getAdressPart(location));
        }

        return nameLabel.toString();
    }

    /**
     * @return the address way, or the address dependentLocality if adress way does not exists, or the area label
     */
    public static String getAdressPart(LocationProtos.Location location) {
        AddressProtos.Address address = location.getAddress();
        // Checked in order, and the first field present wins. With neither field set, the result
        // falls to the area label, which can itself be "".
        if (address.hasWay()) {
            return address.getWay();
        } else if (address.hasDependentLocality()) {
            return address.getDependentLocality();
        }
        return getAddressAreaLabel(address);
    }

    /**
     * Joins the short address part and the area label with ", ", for example way "12 rue X",
     * postal code "75001" and town "Paris" give "12 rue X, 75001 Paris".
     */
    public static String getFullAdresseLabel(LocationProtos.Location location) {
        StringBuilder fullLabel = new StringBuilder();
        AddressProtos.Address adress = location.getAddress();
        fullLabel.append(getAdressPart(location));

        String areaAdress = getAddressAreaLabel(adress);
        // When getAdressPart already fell back to the area label, both strings are equal, so the
        // area is not written twice. An empty area adds no trailing separator.
        if (fullLabel.toString().equals(areaAdress) || TextUtils.isEmpty(areaAdress)) {
            return fullLabel.toString();
        }

        fullLabel.append(", ");
        fullLabel.append(areaAdress);
        return fullLabel.toString();
    }

    public static String getAddressAreaLabel(AddressProtos.Address address) {
        StringBuilder areaAdress = new StringBuilder();

        // Postal codes of two characters or fewer are left out: "75" with town "Paris" gives just
        // "Paris".
        if (address.hasPostalCode() && address.getPostalCode().length() > 2) {
            areaAdress.append(address.getPostalCode());
        }
        if (address.hasTown()) {
            // The space goes in only when a postal code was written, so a town alone has no
            // leading space.
            if (!TextUtils.isEmpty(areaAdress)) {
                areaAdress.append(" ");
            }
            areaAdress.append(address.getTown());
        } else if (address.hasSubCountry()) {
            areaAdress.append(address.getSubCountry());
        }
        return areaAdress.toString();

    }

    /**
     * The first line is always set for POI and LOCATION types. Any other type returns an instance
     * whose fields are both null.
     */
    public static PopinInfos getPopinInfos(Resources resources, LocationProtos.Location location) {
        PopinInfos popinInfos = new PopinInfos();

        // generate popin label
        if (location.getType().equals(LocationProtos.Location.Type.POI)) {
            if (location.hasLabel()) {
                popinInfos.firstLine = location.getLabel();
            } else {
                // A POI with no label falls back to the localized "address" string, and its second
                // line is still the way.
                popinInfos.firstLine = resources.getString(R.string.address);
            }
            popinInfos.secondLine = location.getAddress().getWay();
        } else if (location.getType().equals(LocationProtos.Location.Type.LOCATION)) {
            AddressProtos.Address address = location.getAddress();
            // A dependent locality is used only when no way exists, matching the priority in
            // getAdressPart. It is the only LOCATION case that fills secondLine.
            if (address.hasDependentLocality() && !address.hasWay()) {
                popinInfos.firstLine = address.getDependentLocality();
                // For example, postal code "75001" and town "Paris" give "75001 Paris". This line
                // has no length check on the postal code, unlike getAddressAreaLabel.
                popinInfos.secondLine = new StringBuffer(address.getPostalCode()).append(" ").append(address.getTown()).toString();
            } else if (address.hasWay()) {
                popinInfos.firstLine = address.getWay();
            } else if (address.hasTown()) {
                popinInfos.firstLine = address.getTown();
            } else if (address.hasSubCountry()) {
                popinInfos.firstLine = address.getSubCountry();
            } else {
                popinInfos.firstLine = address.getCountry();
            }
        }

        return popinInfos;
    }

    /**
     * A Class to stock infos
     */
    public static class PopinInfos {
        public String firstLine;
        public String secondLine;
    }

}
