// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: a push message.
package com.urbanairship.push;

public class PushMessage {
    private final String alert;

    public PushMessage(String alert) { this.alert = alert; }

    public String getAlert() { return alert; }
}
