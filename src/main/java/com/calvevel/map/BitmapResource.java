/*
 * Loads a bitmap from classpath resources in res/drawable folders, choosing by screen density.
 * getPathToFind builds an ordered list of candidate paths, each tagged with its folder's density.
 * getBitmap decodes the first path that exists, marks the bitmap with that density and returns it,
 * or returns null when no path exists.
 */
package com.calvevel.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.calvevel.hardware.density.CalvevelDensityBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BitmapResource {
	public Bitmap getBitmap(final int _density, final String _fileName) {
		final List<DensityPath> densityFound = getPathToFind(_density, _fileName);
		Bitmap bitmap = null;
		InputStream is;

		for (final DensityPath densityPath : densityFound) {
			is = getClass().getClassLoader().getResourceAsStream(densityPath.mPath);
			if (is != null) {
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					try {
						is.close();
					} catch (final IOException e) {
						// Nothing more can be done if closing fails.
					}
				}
				// Tagging the bitmap with its folder's density lets Android scale it correctly for
				// the device.
				bitmap.setDensity(densityPath.mDensity);
				break;
			}
		}

		return bitmap;
	}

	/**
	 * Candidates come in this order: the device's own density name, then every known folder in
	 * ascending density because the map is a TreeMap, then plain res/drawable at DENSITY_DEFAULT.
	 * For example, 240 on API 16 gives hdpi, then ldpi, mdpi, tv, hdpi, xhdpi, xxhdpi, then
	 * drawable.
	 */
	private List<DensityPath> getPathToFind(final int _density, final String _fileName) {
		final List<DensityPath> densityPath = new ArrayList<DensityPath>();
		final CalvevelDensityBuilder calvevelDensityBuilder = new CalvevelDensityBuilder(_density);
		final String densityName = calvevelDensityBuilder.toString();
		densityPath.add(new DensityPath("res/drawable-" + densityName + "/" + _fileName, _density));

		for (final Map.Entry<Integer, String> entry : calvevelDensityBuilder.getMap().entrySet()) {
			densityPath.add(new DensityPath("res/drawable-" + entry.getValue() + "/" + _fileName, entry.getKey()));
		}
		densityPath.add(new DensityPath("res/drawable/" + _fileName, DisplayMetrics.DENSITY_DEFAULT));

		return densityPath;
	}

	private static class DensityPath {
		public String mPath;
		public int mDensity;

		public DensityPath(final String _absolutePath, final int _density) {
			mPath = _absolutePath;
			mDensity = _density;
		}
	}
}
