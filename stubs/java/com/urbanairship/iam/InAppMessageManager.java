// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: keeps the in-app message listeners.
package com.urbanairship.iam;

import java.util.ArrayList;
import java.util.List;

public class InAppMessageManager {
    private final List<InAppMessageListener> listeners = new ArrayList<>();

    public void addListener(InAppMessageListener listener) {
        listeners.add(listener);
    }
}
