// Stand-in for the host viewer's map view: it fits the whole map into its size and draws its
// workflow elements in order, lowest first.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class MapComponent extends JComponent {
	private static final long serialVersionUID = 1L;
	private final Map map;
	private final TreeMap<Integer, List<MDWorkflowElement>> workflowElements = new TreeMap<Integer, List<MDWorkflowElement>>();

	public MapComponent(Map map) {
		this.map = map;
		setPreferredSize(new Dimension(800, 700));
	}

	public void addWorkflowElement(MDWorkflowElement element, int order) {
		workflowElements.computeIfAbsent(order, o -> new ArrayList<MDWorkflowElement>()).add(element);
	}

	public MDContext getCurrentMDContext() {
		return new MDContext(viewRect(), getWidth(), getHeight(), null);
	}

	/** The map's bounds with a margin, centred, metres per pixel the same both ways. */
	private WgsRectangle viewRect() {
		WgsRectangle bounds = map.bounds;
		double lat = (bounds.bottom + bounds.top) / 2, lon = (bounds.left + bounds.right) / 2;
		double cosLat = Math.cos(Math.toRadians(lat));
		double latPerPixel = 1.1 * Math.max((bounds.top - bounds.bottom) / getHeight(), (bounds.right - bounds.left) * cosLat / getWidth());
		double halfHeight = latPerPixel * getHeight() / 2, halfWidth = latPerPixel / cosLat * getWidth() / 2;
		return new WgsRectangle(lon - halfWidth, lon + halfWidth, lat - halfHeight, lat + halfHeight);
	}

	public void renderWorkflowElements(MDContext context) throws Exception {
		for (List<MDWorkflowElement> elements : workflowElements.values())
			for (MDWorkflowElement element : elements)
				element.render(context);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D graphics = (Graphics2D) g;
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		try {
			renderWorkflowElements(new MDContext(viewRect(), getWidth(), getHeight(), graphics));
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Error drawing the map", e);
		}
	}
}
