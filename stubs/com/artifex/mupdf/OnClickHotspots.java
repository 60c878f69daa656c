// Stand-in for the MuPDF viewer's hot spot listener: told which hot spots lie under a tap or a long press.
package com.artifex.mupdf;

import com.meldavo.map.HotSpot;

import java.util.Vector;

public interface OnClickHotspots {

    void onClickHotSpots(Vector<HotSpot> hotspots);

    void onLongPressHotSpots(Vector<HotSpot> hotspots);
}
