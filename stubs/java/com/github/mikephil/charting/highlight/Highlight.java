// Stand-in for MPAndroidChart (com.github.mikephil.charting): a selected value; the app selects none.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
