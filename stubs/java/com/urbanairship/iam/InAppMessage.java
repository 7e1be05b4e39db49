// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: an in-app message.
package com.urbanairship.iam;

public class InAppMessage {
}
