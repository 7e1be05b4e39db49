// Stand-in for MPAndroidChart (com.github.mikephil.charting): the horizontal axis and where its labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
