// Stand-in for the Urban Airship SDK (com.urbanairship), not served by the registries here; a push service is not rebuilt: how an in-app message ended.
package com.urbanairship.iam;

public class ResolutionInfo {
}
