package com.calvevel.app.ui.localmenu;

/**
 * Intent keys
 * (Allow to use them in LocalMenu and outside)
 */
public enum LocalMenuIntentKey {

	    /**
	     * Each key's string equals its constant name, so toString() gives the same text as name().
	     */
	    GEO("GEO"),
	    TOP_CATEGORY_ID("TOP_CATEGORY_ID"),
	    TOP_CATEGORY_NAME("TOP_CATEGORY_NAME"),
	    APP_ID("APP_ID"),
	    APP_CATEGORY_ID("APP_CATEGORY_ID");

	    private final String name;

	    private LocalMenuIntentKey(String s) {
	        name = s;
	    }

	    @Override
        public String toString() {
	        return name;
		}
	}
