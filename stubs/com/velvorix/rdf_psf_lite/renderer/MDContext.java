// Stand-in for the host map view's drawing context: it projects the current view rectangle onto the
// map view's pixels and draws on the map view's graphics, z in metres drawn upward.
package com.velvorix.rdf_psf_lite.renderer;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.util.DistanceUtils;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class MDContext {
	private static final double METER_PER_DEGREE = DistanceUtils.EARTH_RADIUS_METER * Math.PI / 180;
	private final WgsRectangle view;
	private final int width, height;
	private final Graphics2D graphics;

	public MDContext(WgsRectangle view, int width, int height, Graphics2D graphics) {
		this.view = view;
		this.width = width;
		this.height = height;
		this.graphics = graphics;
	}

	public WgsRectangle getCurrentMapViewRect() {
		return view;
	}

	public double getScaleYMeterPerPixel() {
		return (view.top - view.bottom) * METER_PER_DEGREE / height;
	}

	public void screenToMap(int x, int y, double[] lonLat) {
		lonLat[0] = view.left + x * (view.right - view.left) / width;
		lonLat[1] = view.top - y * (view.top - view.bottom) / height;
	}

	private Point2D.Double mapToScreen(double lat, double lon, double z) {
		return new Point2D.Double((lon - view.left) * width / (view.right - view.left),
				(view.top - lat) * height / (view.top - view.bottom) - z / getScaleYMeterPerPixel());
	}

	private Path2D.Double path(double[] latLonZ, double zScaleFactor, boolean closed) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i + 2 < latLonZ.length; i += 3) {
			Point2D.Double p = mapToScreen(latLonZ[i], latLonZ[i + 1], latLonZ[i + 2] * zScaleFactor);
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		if (closed)
			path.closePath();
		return path;
	}

	/** Fills the shape, draws its outline and writes the name right of its top. */
	private void draw(Shape shape, Color lineColor, Color fillColor, Color fontColor, Stroke stroke, String name) {
		if (fillColor != null) {
			graphics.setColor(fillColor);
			graphics.fill(shape);
		}
		if (lineColor != null) {
			graphics.setColor(lineColor);
			graphics.setStroke(stroke);
			graphics.draw(shape);
		}
		if (name != null && fontColor != null) {
			Rectangle2D bounds = shape.getBounds2D();
			graphics.setColor(fontColor);
			graphics.drawString(name, (float) bounds.getMaxX() + 3, (float) bounds.getMinY());
		}
	}

	public void renderLine(double lat1, double lon1, double z1, double lat2, double lon2, double z2, Color lineColor, Color fontColor,
			Stroke stroke, String name, int nameImportance) {
		draw(path(new double[] { lat1, lon1, z1, lat2, lon2, z2 }, 1, false), lineColor, null, fontColor, stroke, name);
	}

	public void renderPolyLine(double[] latLonZ, Color lineColor, Color fontColor, Stroke stroke, String name, int nameImportance,
			boolean nameAlongLine, double zScaleFactor) {
		draw(path(latLonZ, zScaleFactor, false), lineColor, null, fontColor, stroke, name);
	}

	public void renderPolygon(MapDisplayObjectPolygon polygon, Color lineColor, Color fillColor, Color fontColor, Stroke stroke, String name,
			int nameImportance) {
		draw(path(polygon.latLonZ, 1, true), lineColor, fillColor, fontColor, stroke, name);
	}

	/** A dot with its name, in the given font or the map view's. */
	public void renderPoint(double lat, double lon, Color lineColor, Color fontColor, Stroke stroke, String name, int nameImportance, Font font) {
		Point2D.Double p = mapToScreen(lat, lon, 0);
		Font viewFont = graphics.getFont();
		if (font != null)
			graphics.setFont(font);
		draw(new Ellipse2D.Double(p.x - 2, p.y - 2, 4, 4), lineColor, lineColor, fontColor, stroke, name);
		graphics.setFont(viewFont);
	}

	/** A circle of the given radius in pixels. */
	public void renderCircle(double lat, double lon, int radius, Color lineColor, Color fillColor, Stroke stroke) {
		Point2D.Double p = mapToScreen(lat, lon, 0);
		draw(new Ellipse2D.Double(p.x - radius, p.y - radius, 2 * radius, 2 * radius), lineColor, fillColor, null, stroke, null);
	}
}
