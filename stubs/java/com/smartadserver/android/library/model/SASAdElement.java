/*
 * Stand-in for the Smart AdServer SDK's loaded ad (an ad service, not served). The stand-in view
 * never loads one.
 */
package com.smartadserver.android.library.model;

public class SASAdElement {
}
