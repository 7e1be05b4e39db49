// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: channel attributes, kept until applied.
package com.urbanairship.channel;

import java.util.HashMap;
import java.util.Map;

public class AttributeEditor {
    private final Map<String, String> attributes = new HashMap<>();

    public AttributeEditor setAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public void apply() {
    }
}
