// Stand-in for the host map library's feature type of a displayed object.
package com.velvorix.rdf_psf_lite.map_object;

public class FeatureType {
	public static final FeatureType ROAD_LINK = new FeatureType("Road link");

	public final String descr;

	public FeatureType(String descr) {
		this.descr = descr;
	}
}
