// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: the push settings and listeners; no push comes.
package com.urbanairship.push;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    public interface PushListener {
        void onPushReceived(PushMessage message, boolean notificationPosted);
    }

    private final List<PushListener> pushListeners = new ArrayList<>();
    private NotificationListener notificationListener;
    private boolean pushEnabled;
    private boolean userNotificationsEnabled;
    private boolean tokenRegistrationEnabled;

    public void setNotificationListener(NotificationListener listener) { notificationListener = listener; }
    public void setPushEnabled(boolean enabled) { pushEnabled = enabled; }
    public void setPushTokenRegistrationEnabled(boolean enabled) { tokenRegistrationEnabled = enabled; }
    public void setUserNotificationsEnabled(boolean enabled) { userNotificationsEnabled = enabled; }
    public void addPushListener(PushListener listener) { pushListeners.add(listener); }
}
