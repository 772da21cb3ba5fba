// Stand-in for the host map library's ADAS attributes of one link, read from the map's ADAS tables.
package com.velvorix.rdf_psf_lite.map_object;

public class MapObjectADASAttribInfo extends MapObject {
	public int linkID;
	/** Longitude and latitude in 1e-7 degrees and height in cm per point, the reference-node end first. */
	public int[] hpXYZ;
	/** One per interior point, in degrees, 1e-6 per metre and 0 or 1. */
	public int[] headings, curvatures, verticalFlags;
	/** One per point, in 1e-3 degrees. */
	public int[] slopes;
	/** Longitude, latitude (1e-7 degrees) and height (cm) of the link's nodes. */
	public int[] refNodeXYZ, nonRefNodeXYZ;
	/** Link id, curvature and heading of each link at the node. */
	public int[] refNodeLinkCurvHeads, nRefNodeLinkCurvHeads;
}
