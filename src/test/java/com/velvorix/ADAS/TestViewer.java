/*
 * A subclass of the viewer for tests. start loads test-map.sql into a fresh in-memory H2 database
 * and starts the plug-ins in a fixed order. route sets the Router plug-in's route, and rightClick
 * turns a map position into the pixel the plug-ins read as the right-click point. render runs
 * every workflow element of the map view against a Drawing, which keeps each drawn shape as a
 * Drawn record for the tests to inspect.
 */
package com.velvorix.ADAS;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Stroke;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;

/**
 * The stand-in viewer on the test map with the plug-ins joined as the start joins them. Message
 * boxes are recorded instead of shown, and a right click is set by its map position.
 */
class TestViewer extends RDFViewerComponent {
	private static final long serialVersionUID = 1L;
	/**
	 * Each start uses the next name (map0, map1, and so on), so no two viewers share tables.
	 */
	private static int databases;
	/**
	 * Texts of message boxes in the order they were shown; tests read them by index.
	 */
	final List<String> messages = new ArrayList<String>();
	private int rightClickX, rightClickY;

	private TestViewer(Map map, java.util.Map<String, Plugin> plugins) {
		super(map, plugins);
		// The map view needs a size because its view rectangle divides by width and height. 900 ×
		// 300 matches Drawing and rightClick.
		getMapComponent().setSize(900, 300);
	}

	static TestViewer start(boolean withRouter) throws Exception {
		Map map = Map.load(DriverManager.getConnection("jdbc:h2:mem:map" + databases++ + ";MODE=Oracle"),
				new InputStreamReader(TestViewer.class.getResourceAsStream("/test-map.sql"), StandardCharsets.UTF_8));
		java.util.Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
		// The LinkedHashMap keeps this order, and startPlugins runs init1 and then init2 in it.
		plugins.put("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
		if (withRouter)
			plugins.put("Router", new com.velvorix.router_gui.Controller());
		plugins.put("ADAS", new Controller());
		TestViewer viewer = new TestViewer(map, plugins);
		// ADAS without Router throws out of this call, as the first test checks.
		viewer.startPlugins();
		return viewer;
	}

	Controller adas() {
		return (Controller) getPluginByName("ADAS");
	}

	void route(String route) throws Exception {
		((com.velvorix.router_gui.Controller) getPluginByName("Router")).setRoute(route);
	}

	/** Right-clicks the map view at the position and picks the menu item. */
	void rightClick(double lat, double lon, String menuItem) {
		WgsRectangle view = getMapComponent().getCurrentMDContext().getCurrentMapViewRect();
		// Longitude maps linearly to pixels: view.left gives 0 and view.right gives 900.
		rightClickX = (int) Math.round((lon - view.left) / (view.right - view.left) * 900);
		// Screen y grows downward: view.top gives 0 and view.bottom gives 300.
		rightClickY = (int) Math.round((view.top - lat) / (view.top - view.bottom) * 300);
		// The menu item's action then reads the position through the overridden getters below.
		button(getRightClickPopupMenu(), menuItem).doClick(0);
	}

	/**
	 * Searches the container depth first and returns the first button whose text matches, or null
	 * when none does.
	 */
	static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			AbstractButton button = child instanceof Container ? button((Container) child, text) : null;
			if (button != null)
				return button;
		}
		return null;
	}

	Drawing render() throws Exception {
		// The recording context copies only the current view rectangle, so it covers the same area
		// as the map view.
		Drawing drawing = new Drawing(getMapComponent().getCurrentMDContext());
		// Elements draw in their workflow order, so the drawn list is in drawing order.
		getMapComponent().renderWorkflowElements(drawing);
		return drawing;
	}

	@Override
	public int getRightClickPopupMenuX() {
		// Returns the position set by rightClick, not one from a mouse event.
		return rightClickX;
	}

	@Override
	public int getRightClickPopupMenuY() {
		return rightClickY;
	}

	@Override
	public void showErrorMessageBox(String text, Throwable e) {
		messages.add(text);
	}

	@Override
	public void showInfoMessageBox(String text) {
		messages.add(text);
	}

	/**
	 * kind is "line", "polyline", "polygon", "point" or "circle". latLonZ holds lat, lon, z
	 * triples.
	 */
	record Drawn(String kind, String name, Color color, double[] latLonZ) {
	}

	/** A drawing context of the map view that records what is drawn. */
	static class Drawing extends MDContext {
		final List<Drawn> drawn = new ArrayList<Drawn>();

		Drawing(MDContext view) {
			// The Graphics is null: the overridden render methods below only record and never
			// paint.
			super(view.getCurrentMapViewRect(), 900, 300, null);
		}

		List<String> names(String kind) {
			// Circles have a null name, so the list can hold nulls.
			return drawn.stream().filter(d -> d.kind.equals(kind)).map(Drawn::name).collect(Collectors.toList());
		}

		@Override
		public void renderLine(double lat1, double lon1, double z1, double lat2, double lon2, double z2, Color lineColor, Color fontColor,
				Stroke stroke, String name, int nameImportance) {
			drawn.add(new Drawn("line", name, lineColor, new double[] { lat1, lon1, z1, lat2, lon2, z2 }));
		}

		@Override
		public void renderPolyLine(double[] latLonZ, Color lineColor, Color fontColor, Stroke stroke, String name, int nameImportance,
				boolean nameAlongLine, double zScaleFactor) {
			// Keeps the caller's array itself, whereas the polygon below is copied with clone.
			drawn.add(new Drawn("polyline", name, lineColor, latLonZ));
		}

		@Override
		public void renderPolygon(MapDisplayObjectPolygon polygon, Color lineColor, Color fillColor, Color fontColor, Stroke stroke,
				String name, int nameImportance) {
			drawn.add(new Drawn("polygon", name, lineColor, polygon.latLonZ.clone()));
		}

		@Override
		public void renderPoint(double lat, double lon, Color lineColor, Color fontColor, Stroke stroke, String name, int nameImportance,
				Font font) {
			drawn.add(new Drawn("point", name, lineColor, new double[] { lat, lon, 0 }));
		}

		@Override
		public void renderCircle(double lat, double lon, int radius, Color lineColor, Color fillColor, Stroke stroke) {
			// The radius is not recorded.
			drawn.add(new Drawn("circle", null, lineColor, new double[] { lat, lon, 0 }));
		}
	}
}
