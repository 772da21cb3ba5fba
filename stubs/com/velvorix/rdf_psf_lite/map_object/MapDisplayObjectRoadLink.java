// Stand-in for the host map library's road link.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectRoadLink extends MapDisplayObject {
	public int linkId;
	int tileId;

	public MapDisplayObjectRoadLink(int linkId, int tileId, double[] latLonZ) {
		this.linkId = linkId;
		this.tileId = tileId;
		this.latLonZ = latLonZ;
		tiledKey = linkId;
		featureType = FeatureType.ROAD_LINK;
		name = Integer.toString(linkId);
	}

	public int getTileId() {
		return tileId;
	}
}
