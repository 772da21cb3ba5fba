// Stand-in for the host map library's layer: the stand-in map builds its tiles in memory at start.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class LayerTileLoader {
	public final String tableName;
	public boolean compiled = true;
	public boolean empty = true;
	/** Objects by tile id; a link lies in the tile of its first point. */
	public final TreeMap<Integer, List<MapObject>> tiles = new TreeMap<Integer, List<MapObject>>();

	public LayerTileLoader(String tableName) {
		this.tableName = tableName;
	}

	public void add(int tileId, MapObject object) {
		tiles.computeIfAbsent(tileId, id -> new ArrayList<MapObject>()).add(object);
		if (object != null)
			empty = false;
	}
}
