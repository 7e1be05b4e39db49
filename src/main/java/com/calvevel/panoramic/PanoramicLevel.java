/*
 * Describes one zoom level of the tile pyramid: how many tiles split each face across and down,
 * and the label used in tile URLs.
 */
package com.calvevel.panoramic;

public class PanoramicLevel {

    public int childCountWidth;
    public int childCountHeight;
    public String zoomLabel;

    public PanoramicLevel(int childCountWidth, int childCountHeight, String zoomLabel) {
        this.childCountWidth = childCountWidth;
        this.childCountHeight = childCountHeight;
        this.zoomLabel = zoomLabel;
    }
}
