package com.calvevel.app.location;

import com.calvevel.resource.proto.AddressProtos;
import com.calvevel.resource.proto.LocationProtos;

public class LocationManager {

	/**
	 * Creates a Location from an label.
	 * 
	 * @param label
	 * @return the location
	 * */
	public static LocationProtos.Location.Builder buildLocationFromLabel(String label) {

		// Only the address label is set; coordinates and every other location field stay unset in
		// the returned builder.
		AddressProtos.Address.Builder address = AddressProtos.Address.newBuilder();
		address.setLabel(label);

		LocationProtos.Location.Builder location = LocationProtos.Location.newBuilder();
		location.setAddress(address);

		return location;
	}

}
