// Stand-in for the host router's listener interface.
package com.velvorix.rdf_psf_lite.router;

public interface RouteListener {
	void routeCalculated(RouteSegment[] routeSegments) throws Exception;

	void showGuidance(RouteSegment[] routeSegments, int guidanceRouteSegmentIndex, GuidanceInfo guidanceInfo) throws Exception;

	void hideGuidance(GuidanceInfo guidanceInfo);
}
