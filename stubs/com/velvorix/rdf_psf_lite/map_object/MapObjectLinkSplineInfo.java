// Stand-in for the host map library's spline of one link.
package com.velvorix.rdf_psf_lite.map_object;

public class MapObjectLinkSplineInfo extends MapObject {
	public int numCurves;
	/** Per cubic Bezier curve its four control points, x (longitude) and y (latitude) in degrees. */
	public double[][] bezierCurves;
}
