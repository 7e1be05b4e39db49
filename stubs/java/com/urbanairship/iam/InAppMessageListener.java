// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: told of in-app messages.
package com.urbanairship.iam;

public interface InAppMessageListener {
    void onMessageDisplayed(String scheduleId, InAppMessage message);

    void onMessageFinished(String scheduleId, InAppMessage message, ResolutionInfo resolutionInfo);
}
