// Stand-in for the host's "Router" plug-in. It calculates no route: a right-click menu item takes the
// route a user types, as link ids each with F (driven from its reference node) or T, and hands it to
// the route listeners.
package com.velvorix.router_gui;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.router.RouteListener;
import com.velvorix.rdf_psf_lite.router.RouteSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class Controller implements Plugin {
	private static final Pattern ROUTE_LINK = Pattern.compile("(\\d+)\\s*([FT])", Pattern.CASE_INSENSITIVE);
	private final List<RouteListener> routeListeners = new ArrayList<RouteListener>();
	private RDFViewerComponent mainComponent;

	public void addRouteListener(RouteListener listener) {
		routeListeners.add(listener);
	}

	public void init1(String name, Element config, Properties userSessionState) {
	}

	public void init2(RDFViewerComponent mainComponent) {
		this.mainComponent = mainComponent;
		JMenuItem menuItem = new JMenuItem("Route by link ids...");
		menuItem.addActionListener(e -> {
			String route = JOptionPane.showInputDialog(mainComponent, "Route as link ids, each with F (driven from its reference node) or T, e.g. 1001F 1002T");
			try {
				if (route != null)
					setRoute(route);
			} catch (Exception e1) {
				mainComponent.showErrorMessageBox("Error setting route", e1);
			}
		});
		mainComponent.getRightClickPopupMenu().add(menuItem);
	}

	public void shutdown() {
	}

	/** Builds the route from text such as "1001F 1002T" and hands it to the route listeners. */
	public void setRoute(String route) throws Exception {
		List<RouteSegment> segments = new ArrayList<RouteSegment>();
		Matcher link = ROUTE_LINK.matcher(route);
		while (link.find()) {
			int linkId = Integer.parseInt(link.group(1));
			segments.add(new RouteSegment(linkId, link.group(2).equalsIgnoreCase("F"), Collections.singletonList(roadLink(linkId))));
		}
		if (segments.isEmpty())
			throw new Exception("No link id with F or T in '" + route + "'");
		for (RouteListener listener : routeListeners)
			listener.routeCalculated(segments.toArray(new RouteSegment[0]));
	}

	private MapObject roadLink(int linkId) throws Exception {
		for (LayerTileLoader layer : mainComponent.getMap().layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc())
			for (List<MapObject> tile : layer.tiles.values())
				for (MapObject link : tile)
					if (((MapDisplayObjectRoadLink) link).linkId == linkId)
						return link;
		throw new Exception("Link " + linkId + " is not in the map");
	}
}
