// Stand-in for the host's "RDF Display" plug-in: it draws the road links of the map view, under the
// overlays of the other plug-ins.
package com.velvorix.rdf_psf_lite_mapdisplay;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

public class Controller implements Plugin, MDWorkflowElement {
	private static final Color ROAD_LINK_COLOR = Color.GRAY;
	private static final Color ROAD_LINK_NAME_COLOR = Color.DARK_GRAY;
	/** Functional class 1 widest. */
	private static final Stroke[] ROAD_LINK_STROKES_BY_FC = { new BasicStroke(6), new BasicStroke(5), new BasicStroke(4), new BasicStroke(3),
			new BasicStroke(2) };
	private Map map;

	public void init1(String name, Element config, Properties userSessionState) {
	}

	public void init2(RDFViewerComponent mainComponent) {
		map = mainComponent.getMap();
		mainComponent.getMapComponent().addWorkflowElement(this, 100);
	}

	public void shutdown() {
	}

	public void render(MDContext context) {
		WgsRectangle view = context.getCurrentMapViewRect();
		LayerTileLoader[] layers = map.layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc();
		for (int fc = 0; fc < layers.length; fc++)
			for (List<MapObject> tile : map.getMapObjects(layers[fc], view.left, view.right, view.bottom, view.top, false).values())
				for (MapObject o : tile) {
					MapDisplayObject link = (MapDisplayObject) o;
					context.renderPolyLine(link.latLonZ, ROAD_LINK_COLOR, ROAD_LINK_NAME_COLOR, ROAD_LINK_STROKES_BY_FC[fc], link.name, 0, false, 1);
				}
	}
}
