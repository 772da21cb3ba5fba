// Stand-in for the host map library's terrain heights of one link, in cm.
package com.velvorix.rdf_psf_lite.map_object;

public class MapObjectBasicHeightInfo extends MapObject {
	public int dtmMinHeight, dtmMaxHeight, dtmAvgHeight, dtmRefZCoord, dtmNonRefZCoord;
}
