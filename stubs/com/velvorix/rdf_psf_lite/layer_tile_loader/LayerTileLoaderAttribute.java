// Stand-in for the host map library's attribute layer, which belongs to a road-link layer.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

public class LayerTileLoaderAttribute extends LayerTileLoader {
	public LayerTileLoader baseLinkGeomLayer;

	public LayerTileLoaderAttribute(String tableName, LayerTileLoader baseLinkGeomLayer) {
		super(tableName);
		this.baseLinkGeomLayer = baseLinkGeomLayer;
	}
}
