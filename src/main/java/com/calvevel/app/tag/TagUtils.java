package com.calvevel.app.tag;

import android.content.Context;

import com.calvevel.app.ui.localmenu.LocalMenuState;
import com.calvevel.resource.proto.LocationProtos;
import com.calvevel.resource.proto.LocationResponseProtos;

public class TagUtils {

    /**
     * Sends the PageName.ReponseLasagnesCarte page tag for the first location of the response.
     *
     * @param ctx context
     * @param locationResponse location response
     */
    public static void sendTagPageResponseLasagnesCarte(Context ctx, LocationResponseProtos.LocationResponse locationResponse) {
        Tag tag;
        LocationProtos.Location location;

        // An empty response sends no tag. Only the first location is tagged, however many the
        // response holds.
        if (locationResponse.getLocationsCount() > 0) {
            location = locationResponse.getLocations(0);
            tag = new Tag(ctx);
            // Tagged as level one with the current map zoom level and the app id from the local
            // menu state.
            tag.tagPage(ctx,
                    Tag.PageName.ReponseLasagnesCarte,
                    Tag.Level2.one,
                    location, LocalMenuState.get(ctx).mAppId, Tag.getMapZoomLevel(ctx), null);
        }
    }
}
