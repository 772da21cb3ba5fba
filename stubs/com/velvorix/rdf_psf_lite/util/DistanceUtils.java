// Stand-in for the host map library's distance helper: great-circle distance on a spherical earth.
package com.velvorix.rdf_psf_lite.util;

public class DistanceUtils {
	public static final double EARTH_RADIUS_METER = 6371000;

	public static double getGeographicDistanceInMeterWGS(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_METER * Math.asin(Math.sqrt(a));
	}
}
