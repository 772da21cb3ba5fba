// Stand-in for the host map library's map object: one object in a layer tile.
package com.velvorix.rdf_psf_lite.map_object;

public class MapObject {
	/** Key of the link the object belongs to, the same in every layer: the stand-in map uses the link id. */
	public long tiledKey;
}
