/*
 * Neighbouring panoramics as objects, plus an integer array of reachable entries.
 */
package com.calvevel.app.panoramic.outdoor;

import java.util.List;

public class PanoramicContext {
    List<ReachablePanoramic> panos;
    int[] reachable_panos;
}
