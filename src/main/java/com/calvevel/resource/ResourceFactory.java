/*
 * Turns raw bytes into a parsed object chosen by resource type. Most types use their generated
 * protobuf parseFrom. Tiles go through TileWithBitmap with the screen density, BITMAP is decoded
 * into an Android Bitmap, and JSON_BITLY is read as text into a JSONObject. Protobuf parse
 * failures reach the caller as IOException, since InvalidProtocolBufferException extends it, and
 * bad JSON reaches the caller as JSONException. Types with no branch, such as DUMMY, give null.
 */
package com.calvevel.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvevel.resource.proto.BackgroundPoiProtos;
import com.calvevel.resource.proto.BlockResponseProtos;
import com.calvevel.resource.proto.ConfigurationResponseProtos;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.LocationResponseProtos;
import com.calvevel.resource.proto.MenuAndCategoriesResponseProtos;
import com.calvevel.resource.proto.RouteProtos;
import com.calvevel.resource.proto.RouteRequestProtos;
import com.calvevel.resource.proto.RouteResponseProtos;
import com.calvevel.resource.proto_local.SearchHistoricProtos;
import com.calvevel.resource.type.TileWithBitmap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory to create Resourcable object
 */
class ResourceFactory {

    /**
     * Return an initialized Resourcable object to return to the endUser
     *
     * @param byteArray byte[]
     * @return Resourcable
     * @throws IOException
     * @throws JSONException 
     */
    static Object createResource(Resource.ResourceType resourceType, final byte[] byteArray, int density) throws IOException, JSONException {

        // Stays null for any type not matched below, so callers must handle a null result.
        Object resource = null;

    	// Branches compare enum identity, so a new ResourceType needs its own branch here or it
    	// parses to null.
    	if (resourceType == Resource.ResourceType.CONFIGURATION_RESPONSE)  {
    		resource = ConfigurationResponseProtos.ConfigurationResponse.parseFrom(byteArray);
    	}
    	else if (resourceType == Resource.ResourceType.TILE_WITH_BITMAP)  {
			// Only this branch and the BITMAP branch use density.
			resource = TileWithBitmap.parseFrom(byteArray, density);
    	}
    	else if (resourceType == Resource.ResourceType.MENU_AND_CATEGORIES_RESPONSE) {
			resource = MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse.parseFrom(byteArray);
		}
    	else if (resourceType == Resource.ResourceType.LOCATION) {
			resource = LocationProtos.Location.parseFrom(byteArray);
		}
    	else if (resourceType == Resource.ResourceType.LOCATION_RESPONSE) {
			resource = LocationResponseProtos.LocationResponse.parseFrom(byteArray);
		}
    	else if (resourceType == Resource.ResourceType.ROUTE_REQUEST) {
			resource = RouteRequestProtos.RouteRequest.parseFrom(byteArray);
		}
    	else if (resourceType == Resource.ResourceType.ROUTE_RESPONSE) {
			resource = RouteResponseProtos.RouteResponse.parseFrom(byteArray);
		}
    	else if (resourceType == Resource.ResourceType.ROUTE) {
			resource = RouteProtos.Route.parseFrom(byteArray);
		}
    	else if (resourceType == Resource.ResourceType.BLOCK_RESPONSE) {
			resource = BlockResponseProtos.BlockResponse.parseFrom(byteArray);
		}
    	else if (resourceType == Resource.ResourceType.BACKGROUNDPOI) {
			resource = BackgroundPoiProtos.BackgroundPoi.parseFrom(byteArray);
		}
    	else if (resourceType == Resource.ResourceType.BITMAP) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel and has no alpha, so a 256x256 image takes 131072
            // bytes, half of what ARGB_8888 needs.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            resource = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            // decodeByteArray returns null on data it cannot decode instead of throwing, so that
            // case becomes an IOException here. The density set afterwards tags the bitmap for
            // scaling.
            if (resource == null) {
                throw new IOException("Unable to decode bitmap");
            }
			((Bitmap) resource).setDensity(density);
    	}
    	else if(resourceType == Resource.ResourceType.SEARCH_HISTORIC) {
			resource = SearchHistoricProtos.SearchHistoric.parseFrom(byteArray);
    	}
        else if(resourceType == Resource.ResourceType.JSON_BITLY) {
            // Reads the bytes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byteArray)));
            StringBuilder writer = new StringBuilder();
            String line = null;
            // readLine strips line breaks, which JSON does not need between tokens.
            while ((line = reader.readLine()) != null) {
                writer.append(line);
            }
            // Malformed text throws JSONException to the caller.
            resource = new JSONObject(writer.toString());
        }

        return resource;
    }
}
