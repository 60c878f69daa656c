package com.meldavo.map;

/**
 * A clickable area of a map image: its corners in image pixels, the location and booth uuids it
 * stands for, and whether its label is drawn rotated.
 */
public class MapAnnotation {
    /**
     * Nothing here keeps x ≤ right and y ≤ bottom; whoever fills the fields has to.
     */
    public int x;
    public int y;
    public int right;
    public int bottom;
    public String locationUuid;
    public String boothUuid;
    public boolean rotated;
}
