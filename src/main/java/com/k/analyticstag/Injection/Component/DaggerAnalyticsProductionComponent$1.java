/*
 * Declares an empty public class in the component package, with no declared members.
 */
package com.k.analyticstag.Injection.Component;

public class DaggerAnalyticsProductionComponent$1 {
}
