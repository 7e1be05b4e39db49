// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: a notification button.
package com.urbanairship.push;

public class NotificationActionButtonInfo {
    private final String buttonId;

    public NotificationActionButtonInfo(String buttonId) { this.buttonId = buttonId; }

    public String getButtonId() { return buttonId; }
}
