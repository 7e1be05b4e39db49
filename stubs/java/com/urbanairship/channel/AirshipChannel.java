// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: the channel, identified by a random identifier kept on the device.
package com.urbanairship.channel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AirshipChannel {
    private final String id;
    private final List<AirshipChannelListener> listeners = new ArrayList<>();

    public AirshipChannel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.urbanairship.channel", Context.MODE_PRIVATE);
        String stored = prefs.getString("id", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString("id", stored).apply();
        }
        id = stored;
    }

    public String getId() { return id; }

    public void addChannelListener(AirshipChannelListener listener) { listeners.add(listener); }

    public AttributeEditor editAttributes() { return new AttributeEditor(); }
}
