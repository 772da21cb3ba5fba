// Stand-in for the host router's route segment: one link of a route and the way it is driven.
package com.velvorix.rdf_psf_lite.router;

import com.velvorix.rdf_psf_lite.map_object.MapObject;

import java.util.List;

public class RouteSegment {
	public int linkId;
	public boolean drivingFromRefNode;
	/** The link's map objects, its road-link object first. */
	public List<MapObject> linkMapObjects;

	public RouteSegment(int linkId, boolean drivingFromRefNode, List<MapObject> linkMapObjects) {
		this.linkId = linkId;
		this.drivingFromRefNode = drivingFromRefNode;
		this.linkMapObjects = linkMapObjects;
	}
}
