// Stand-in for the host map library's displayed object.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObject extends MapObject {
	public FeatureType featureType;
	public String name;
	/** Latitude, longitude and z of each point, in degrees (z in metres). */
	public double[] latLonZ;
}
