/*
 * Stand-in for the Parse FCM module's ParseFirebaseMessagingService (not served). It hands each FCM
 * data message to the served Parse SDK's PushRouter, which broadcasts com.parse.push.intent.RECEIVE
 * with the payload, as the module does.
 */
package com.parse.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.PushRouter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ParseFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String payload = data.get("data");
        JSONObject json;
        try {
            json = payload == null ? null : new JSONObject(payload);
        } catch (JSONException e) {
            json = null;
        }
        if (json != null) {
            PushRouter.getInstance().handlePush(data.get("push_id"), data.get("time"), data.get("channel"), json);
        }
    }
}
