/*
 * Declares an empty Utils class with no fields or methods.
 */
package com.calvevel.mappygps.utils;

public class Utils {
}
