// Stand-in for the host map library's layer list; each layer is known by its table name.
package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;

import java.util.ArrayList;
import java.util.List;

public class Layers {
	final List<LayerTileLoader> all = new ArrayList<LayerTileLoader>();

	/** The road-link layers, functional class 1 first. */
	public LayerTileLoader[] getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc() {
		return getLayerByTableNamePrefix(Map.NAV_LINK_LAYER_PREFIX);
	}

	public LayerTileLoader[] getLayerByTableNamePrefix(String prefix) {
		return all.stream().filter(layer -> layer.tableName.startsWith(prefix)).toArray(LayerTileLoader[]::new);
	}
}
