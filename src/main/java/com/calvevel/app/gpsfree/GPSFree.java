/*
 * Starts an external navigation app toward a destination taken from the locally stored route
 * response. launch asks the resource manager for that response, which is either returned at once
 * or delivered to the callback, and both paths go through handleRouteResponse. That method picks
 * the first waypoint of the route, falling back to the arrival, and sends a start intent with the
 * coordinates. If no app handles the intent, a dialog offers to open the app's store page.
 */
package com.calvevel.app.gpsfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calvevel.app.R;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.app.ui.error.AppError;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.ActionProtos;
import com.calvevel.resource.proto.CoordinateProtos;
import com.calvevel.resource.proto.RouteProtos;
import com.calvevel.resource.proto.RouteResponseProtos;

/**
 * Launch the gps free application
 *
 */
public class GPSFree {

    private static final String NDRIVE_ACTION_START = "com.ndrive.mi9.action.Start";
    private static final String NDRIVE_TAG_TO_SEND_WHILE_LAUNCHED_BY_MAPPYMAPS = "AL-2-[CalvevelMaps]";

    /**
     * Launch the gps free application with the arrival of the local resource
     * @param activity activity starting the application
     * @param context current context
     */
    public static void launch(final Activity activity, final Context context) {
        
        ResourceManager res = ResourceManagerHelper.getResourceManager(activity);
        ResourceRequest request = new ResourceRequest(
                Resource.ResourceType.ROUTE_RESPONSE, 
                ResourceManagerHelper.LocalResource.route_response.toString());
        
        // get can return the response directly as well as report through the callback; a non-null
        // return is handled below, and a load error shows an error message instead.
        RouteResponseProtos.RouteResponse response = res.get(activity.getApplicationContext(), request, new OnResource<RouteResponseProtos.RouteResponse>() {
            @Override
            public void onNewResource(String resName, ResourceRequest request, RouteResponseProtos.RouteResponse res) {
                handleRouteResponse(activity, context, res);
            }

			@Override
			public void onResourceError(String resName, ResourceRequest request, Exception exception) {
	            AppError.show(context, R.string.error_get_local_resource, exception);
			}
        });
        
        if(response!= null)     {
            handleRouteResponse(activity, context, response);
        }
    }
    
    private static void handleRouteResponse(final Activity activity, final Context context, RouteResponseProtos.RouteResponse response) {
        // The navigation target is the first waypoint when one exists, otherwise the route's
        // arrival coordinate.
        CoordinateProtos.Coordinate coordinate = fetchWaypointCoordinate(response);
        if (coordinate == null) {
            coordinate = response.getArrival().getCoordinate();
        }
        double latitude = coordinate.getLatitude();
        double longitude = coordinate.getLongitude();

        try {
            // The receiving app is found only by the custom start action. The data URI puts
            // longitude before latitude, so latitude 48.85 and longitude 2.35 give
            // NAVI:2.35,48.85.
            Intent intent = new Intent();
            intent.setAction(NDRIVE_ACTION_START);
            intent.putExtra("xto", NDRIVE_TAG_TO_SEND_WHILE_LAUNCHED_BY_MAPPYMAPS);
            //NOTE : (just in case, as google cares about coordinates format ;-)) longitude,latitude
            intent.setData(Uri.parse("NAVI:"+ longitude + "," +latitude));
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No installed activity handles the start action, so the user is offered the download
            // instead.
            showDownloadDialog(activity);
        }
    }
    
    /**
     * Scans routes in order and returns the first Waypoint action found, breaking out of both
     * loops; routes [no waypoint] and [Step, Waypoint A, Waypoint B] give A. Returns null when
     * there are no routes or no waypoints.
     */
    private static CoordinateProtos.Coordinate fetchWaypointCoordinate(RouteResponseProtos.RouteResponse response) {
        CoordinateProtos.Coordinate result = null;
        for (RouteProtos.Route route : response.getRoutesList()) {
            for (ActionProtos.Action action : route.getActionsList()) {
                if (ActionProtos.Action.Type.Waypoint.equals(action.getType())) {
                    result = action.getCoordinate();
                    break;
                }
            }
            if (result != null) {
                break;
            }
        }
        return result;
    }

    private static void showDownloadDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.gpsfree_download_title));
        builder.setMessage(context.getString(R.string.gpsfree_download_text));
        
        // The positive button opens the store page with ACTION_VIEW, while the negative one only
        // cancels; back also closes the dialog because it is cancelable.
        builder.setCancelable(true).setPositiveButton("Oui",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.calvevel.androidpagesjaunes"));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Non",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
