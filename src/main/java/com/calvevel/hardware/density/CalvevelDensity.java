package com.calvevel.hardware.density;

import java.util.Map;

/**
 * A set of screen densities, keyed by dpi, with the device's own as its toString.
 */
public interface CalvevelDensity {

	Map<Integer, String> getMap();
}
