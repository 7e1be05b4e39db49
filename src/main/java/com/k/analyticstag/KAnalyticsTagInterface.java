package com.k.analyticstag;

/**
 * The analytics tag's type as the SDK hands it out.
 */
public interface KAnalyticsTagInterface {
}
