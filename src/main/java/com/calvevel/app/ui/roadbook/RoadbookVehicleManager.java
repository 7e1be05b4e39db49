/*
 * Gives each route-section vehicle a display name and a small icon. Many vehicle types fold into a
 * few groups: all public transport modes share one name and icon, and all bike variants share
 * another. Names are read once from resources in the constructor and held in a map. Icons are
 * resolved by name on each call, through the static merge helper.
 */
package com.calvevel.app.ui.roadbook;

import android.content.Context;

import com.calvevel.app.R;
import com.calvevel.resource.proto.VehicleProtos;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to manage the mVehicle section in roadbook
 */
public class RoadbookVehicleManager {
	/**
	 * Maps each vehicle to its localized name, and several keys share the same string. A vehicle
	 * never put here maps to null.
	 */
	private Map<VehicleProtos.Vehicle, String> mSectionsToVehicleNames;
	
    /**
     * The Context is used only to read strings during construction and is not kept.
     */
    public RoadbookVehicleManager(Context context) {
    	mSectionsToVehicleNames = new HashMap<VehicleProtos.Vehicle, String>();
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.Car,
    			context.getResources().getString(R.string.roadbook_vehicle_type_car));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.Pedestrian,
    			context.getResources().getString(R.string.roadbook_vehicle_type_pedestrian));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.PublicBike,
    			context.getResources().getString(R.string.roadbook_vehicle_type_bike));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.PrivateBike,
    			context.getResources().getString(R.string.roadbook_vehicle_type_bike));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.AlreadyOnPublicBike,
    			context.getResources().getString(R.string.roadbook_vehicle_type_bike));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.PublicTransport,
    			context.getResources().getString(R.string.roadbook_vehicle_type_publicTransport));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.Boat,
    			context.getResources().getString(R.string.roadbook_vehicle_type_publicTransport));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.Bus,
    			context.getResources().getString(R.string.roadbook_vehicle_type_publicTransport));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.RER,
    			context.getResources().getString(R.string.roadbook_vehicle_type_publicTransport));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.Subway,
    			context.getResources().getString(R.string.roadbook_vehicle_type_publicTransport));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.Train,
    			context.getResources().getString(R.string.roadbook_vehicle_type_publicTransport));
    	mSectionsToVehicleNames.put(VehicleProtos.Vehicle.Tramway,
    			context.getResources().getString(R.string.roadbook_vehicle_type_publicTransport));
    }

    /**
     * Return the drawable Id coresponding to a section mVehicle (see ic_small_vehicle_<vehicle-type> drawable)
     * @param context
     * @param vehicle
     * @return the drawable id
     */
    public int getSectionVehicleDrawableId(Context context, VehicleProtos.Vehicle vehicle) {
        // The drawable name comes from the merged vehicle in lower case, so Bus merges to
        // PublicTransport and gives "ic_small_vehicle_publictransport". getIdentifier returns 0 if
        // no such drawable exists.
        return context.getResources().getIdentifier("ic_small_vehicle_" + getVehicleWithMergeRules(vehicle).toString().toLowerCase(), "drawable", "com.calvevel.app");
    }

    /**
     * Return the string coresponding to the mVehicle given in parameter
     * @param vehicle
     * @return the vehicle string
     */
    public String getVehicleSectionString(VehicleProtos.Vehicle vehicle) {
        // Returns null for any vehicle the constructor did not add.
        return mSectionsToVehicleNames.get(vehicle);
    }
    
    /**
     * Turns detailed vehicle types into the one type used for icons: Subway or Train becomes
     * PublicTransport, and PrivateBike or AlreadyOnPublicBike becomes PublicBike. Passing null
     * throws NullPointerException, because the switch reads the enum.
     */
    public static VehicleProtos.Vehicle getVehicleWithMergeRules(VehicleProtos.Vehicle vehicle) {
        switch (vehicle) {
        case PublicTransport:
        case Boat:
        case Bus:
        case RER:
        case Subway:
        case Tramway:
        case Train: {
            vehicle = VehicleProtos.Vehicle.PublicTransport;
        } break;

        case PrivateBike:
        case AlreadyOnPublicBike:
        case PublicBike: {
            vehicle = VehicleProtos.Vehicle.PublicBike;
        } break;
        // Every other vehicle, such as Car or Pedestrian, is returned unchanged.
        default: {
        }
        }
        return vehicle;
    }
    
}
