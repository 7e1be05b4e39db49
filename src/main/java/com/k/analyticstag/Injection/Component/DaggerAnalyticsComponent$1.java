/*
 * Declares an empty class with no fields or methods.
 */
package com.k.analyticstag.Injection.Component;

public class DaggerAnalyticsComponent$1 {
}
