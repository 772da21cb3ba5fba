// Stand-in for the host map library's polygon.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectPolygon extends MapDisplayObject {
	public MapDisplayObjectPolygon(double[] latLonZ, String name) {
		this.latLonZ = latLonZ;
		this.name = name;
	}
}
