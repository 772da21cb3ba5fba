/*
 * Draws ADAS attribute overlays on the map view: headings, curvature radii, slopes, accuracy
 * flags, absolute and basic heights, and link splines. render makes three passes over the five
 * layer groups indexed by fc. The first two passes find the lowest and highest height visible in
 * the view. The third draws each enabled overlay, using that height span to scale heights to a
 * vertical extent of up to 100 pixels. Shape points arrive as int triples of x, y and height, with
 * coordinates in degrees times ten million. The helpers convert these and call the MDContext
 * drawing methods, while Model supplies the toggles, layers and route lookups.
 */
package com.velvorix.ADAS;

import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.MapObjectADASAttribInfo;
import com.velvorix.rdf_psf_lite.map_object.MapObjectBasicHeightInfo;
import com.velvorix.rdf_psf_lite.map_object.MapObjectLinkSplineInfo;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.router.RouteSegment;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public class MapRenderer implements MDWorkflowElement
{
	// Rendering Color and Fonts
	//
	static final Color SHAPE_HEADING_LINE_COLOR = Color.BLUE;
	
	/**
	 * Green used for the slope labels and points drawn by renderSlopes.
	 */
	static final Color SLOPE_COLOR = new Color(0, 255, 0);
	static final Stroke SLOPE_STROKE = new BasicStroke(2.0f);
	/**
	 * Formats slope degrees and percent with at most one decimal, for example 2.862 becomes "2.9"
	 * and 4.999 becomes "5".
	 */
	private static final DecimalFormat df = new DecimalFormat("#.#");
	

	/**
	 * Node headings use magenta so they stand apart from the blue shape-point headings drawn at
	 * the same links.
	 */
	private final static Color NODE_HEADING_LINE_COLOR = Color.MAGENTA;
	private final static Stroke HEADING_STROKE = new BasicStroke(1.0f);

	private final static Color SHAPE_RADIUS_LINE_COLOR = Color.BLUE; 
	// brighter() leaves pure blue and magenta as they are, so the lighter shades are given.
	static final Color SHAPE_RADIUS_LINE_COLOR_SHORTENED = new Color(100, 100, 255);
	/**
	 * Node curvature lines use magenta, and switch to the lighter shade once their radius is
	 * clamped to MAX_RADIUS.
	 */
	private final static Color NODE_RADIUS_LINE_COLOR = Color.MAGENTA;
	private final static Color NODE_RADIUS_LINE_COLOR_SHORTENED = new Color(255, 100, 255);
	private final static Stroke RADIUS_STROKE = new BasicStroke(1.0f);

	private final static Color ENH_ACC_DEF_FONT_COLOR = Color.BLUE;
	static final Color ENH_ACC_DEF_LINE_COLOR = Color.BLUE;
	private final static Stroke ENH_ACC_DEF_STROKE = new BasicStroke(1.0f);
	
	static final Color ABS_HEIGHT_FONT_COLOR = Color.RED.darker().darker();
	/**
	 * The alpha values keep the height columns translucent, so the map under them stays visible.
	 */
	private final static Color ABS_HEIGHT_LINE_COLOR = new Color(255, 0, 0, 65);
	private final static Color ABS_HEIGHT_FILL_COLOR = new Color(255, 0, 0, 50);
	private final static Stroke ABS_HEIGHT_STROKE = new BasicStroke(1.0f);
	
	static final Color LINK_BASIC_HEIGHT_FONT_COLOR = Color.GREEN.darker().darker();
	/**
	 * Float components: 0.10f and 0.05f alpha make the basic height profile fainter than the
	 * absolute height columns.
	 */
	private final static Color LINK_BASIC_HEIGHT_LINE_COLOR = new Color(0.0f, 1.0f, 0.0f, 0.10f);
	private final static Color LINK_BASIC_HEIGHT_FILL_COLOR = new Color(0.0f, 1.0f, 0.0f, 0.05f);
	private final static Stroke LINK_BASIC_HEIGHT_STROKE = new BasicStroke(1.0f);
	
	private final static Color SPLINE_LINE_COLOR = Color.ORANGE;

	// Scale factor for relative elevation, the full elevation span maps to 100 pixels
	//
	final static double HEIGHT_PIXEL_MAX = 100.0;
	
	// Maximum radius in meter. If above, the color is dimmed.
	//
	final static double MAX_RADIUS = 1000.0;

	/**
	 * Holds the display toggles, the map and its layer lists, and the route lookup used for
	 * filtering and for curvature direction.
	 */
	private Model model;

	public MapRenderer(RDFViewerComponent mainComponent, Model model)
	{
		this.model = model;

		// Register for rendering
		//
		mainComponent.getMapComponent().addWorkflowElement(this, 300);
	}

	public void render(MDContext context) throws Exception
	{
		// Skips every height pass and tile query when no overlay is switched on.
		if (model.showHeading == false && model.showRadiusCurvature == false && model.showEnhancedAccuracy == false && model.showAbsoluteHeight == false 
				&& model.showLinkSplines == false && model.showLinkBasicHeight == false && model.showSlopes == false)
		{
			return;
		}

		WgsRectangle rectangle = context.getCurrentMapViewRect();

		Iterator<List<MapObject>> sI;
		// Start at the opposite extremes so the first height seen sets both bounds.
		int minHeight = Integer.MAX_VALUE;
		int maxHeight = Integer.MIN_VALUE;

		for (int fc=0; fc<5; fc++)
		{
			// Fetches only the tiles that intersect the current view rectangle for this layer
			// group.
			sI = model.map.getMapObjects(model.navLinkADASAttribLayersSortedByFc.get(fc), rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).values().iterator();

			while (sI.hasNext())
			{
				for (MapObject o : sI.next())
				{
					// Objects in the ADAS attribute layers are cast directly, so an object of
					// another type would throw ClassCastException.
					MapObjectADASAttribInfo aao = (MapObjectADASAttribInfo) o;

					// hpXYZ holds x, y and height triples, so c steps by 3; a null array
					// contributes no heights.
					for (int c=0; aao.hpXYZ != null && c<aao.hpXYZ.length; c+=3)
					{
						// A zero height, or a point at x and y both zero, is treated as missing
						// and does not affect the span.
						if (aao.hpXYZ[c+2] != 0 && (aao.hpXYZ[c] != 0 || aao.hpXYZ[c + 1] != 0))
						{
							// x is compared with left/right and y with bottom/top after dividing
							// by 1e7, so 485000000 is read as 48.5 degrees; points outside the
							// view are ignored.
							if ((aao.hpXYZ[c] / 10000000.0) < rectangle.left || (aao.hpXYZ[c] / 10000000.0) > rectangle.right || (aao.hpXYZ[c + 1] / 10000000.0) < rectangle.bottom || (aao.hpXYZ[c + 1] / 10000000.0) > rectangle.top)
							{
								continue;
							}

							if (aao.hpXYZ[c+2] < minHeight)
							{
								minHeight = aao.hpXYZ[c+2];
							}

							if (aao.hpXYZ[c+2] > maxHeight)
							{
								maxHeight = aao.hpXYZ[c+2];
							}
						}
					}
				}
			}
		}

		for (int fc=0; fc<5; fc++)
		{
			// Geometry tiles and basic height tiles are paired by iteration order, and their
			// objects are paired by list index.
			Iterator<List<MapObject>> linkGeometryTiles =  model.map.getMapObjects(model.map.layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc()[fc], rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).values().iterator();
			Iterator<List<MapObject>> linkBasicHeightTiles =  model.map.getMapObjects(model.navLinkBasicHeightLayersSortedByFc.get(fc), rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).values().iterator();

			while (linkGeometryTiles.hasNext())
			{
				List<MapObject> tileG = linkGeometryTiles.next();

				if (linkBasicHeightTiles.hasNext())
				{
					List<MapObject> tileH = linkBasicHeightTiles.next();

					for (int i=0; i<tileG.size(); i++)
					{
						MapDisplayObject mdo = (MapDisplayObject) tileG.get(i);

						// A height list that is shorter than the geometry list, or that has a null
						// entry, leaves that link without height data.
						if (tileH.size() <= i || tileH.get(i) == null)
						{
							continue;
						}

						MapObjectBasicHeightInfo bhi = (MapObjectBasicHeightInfo) tileH.get(i);

						if (bhi.dtmAvgHeight == 0)
						{
							// no DTM info
							//
							continue;
						}

						// l is the start of the last triple of latLonZ, so index 0 and l give the
						// latitude at both ends, and 1 and l+1 the longitude.
						int l = mdo.latLonZ.length - 3;

						// A link is skipped only when both ends lie beyond the same edge, so a
						// link that crosses the view still counts.
						if ((mdo.latLonZ[1] < rectangle.left && mdo.latLonZ[l + 1] < rectangle.left) || 
						    (mdo.latLonZ[1] > rectangle.right && mdo.latLonZ[l + 1] > rectangle.right) || 
						    (mdo.latLonZ[0] < rectangle.bottom && mdo.latLonZ[l] < rectangle.bottom) ||
						    (mdo.latLonZ[0] > rectangle.top && mdo.latLonZ[l] > rectangle.top))
						{
							// out of current window bounds
							//
							continue;
						}

						// Zero DTM bounds count as unset and do not widen the span.
						if (bhi.dtmMinHeight != 0 && bhi.dtmMinHeight < minHeight)
						{
							minHeight = bhi.dtmMinHeight;
						}

						if (bhi.dtmMaxHeight != 0 && bhi.dtmMaxHeight > maxHeight)
						{
							maxHeight = bhi.dtmMaxHeight;
						}
					}
				}
			}
		}

		// Equal bounds would make the scaling divisor zero; a 10-unit span then places every
		// height at the bottom of the scale.
		if (minHeight >= maxHeight)
		{							
			// no elevation differences, create artificial span
			//
			maxHeight = minHeight + 10;
		}

		for (int fc=0; fc<5; fc++)
		{
			// Re-queries the same layers as the first pass, this time to draw; the height span is
			// already final at this point.
			sI = model.map.getMapObjects(model.navLinkADASAttribLayersSortedByFc.get(fc), rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).values().iterator();

			while (sI.hasNext())
			{
				for (MapObject o : sI.next())
				{
					MapObjectADASAttribInfo aao = (MapObjectADASAttribInfo) o;

					if (aao.hpXYZ == null || aao.hpXYZ.length == 0)
					{
						// broken data?
						//
						continue;
					}

					// The route segment is used both to filter links and, in renderCurvatures, to
					// flip the curvature sign for travel against the link direction.
					RouteSegment rS = model.isLinkOnRoute(aao.linkID);

					if (model.showOnlyOnRoute && rS == null)
					{
						continue;
					}

					if (model.showHeading)
					{
						// Shape headings are drawn with importance 2200, the same value every
						// label in this class uses.
						renderHeadings(context, aao.hpXYZ, SHAPE_HEADING_LINE_COLOR, SHAPE_HEADING_LINE_COLOR, HEADING_STROKE, null, 2200, false, 1, aao);
					}

					if (model.showRadiusCurvature)
					{
						renderCurvatures(context, aao, rS);
					}
					
					if (model.showSlopes)
					{
						renderSlopes(context, aao);
					}

					if (model.showEnhancedAccuracy)
					{
						renderEnhancedAccuracy(context, aao.hpXYZ, ENH_ACC_DEF_FONT_COLOR, ENH_ACC_DEF_LINE_COLOR, ENH_ACC_DEF_STROKE, null, 2200, false, 1, aao.verticalFlags, 2);
					}

					if (model.showAbsoluteHeight)
					{
						renderAbsoluteHeight(context, aao.hpXYZ, aao.verticalFlags, minHeight, maxHeight);
					}

					if (model.showLinkSplines)
					{
						// Splines are rendered from the spline info layers below.
						//
					}
				}
			}

			// The basic height profile for a layer group is drawn after its ADAS objects, using
			// the same tile and index pairing as the second pass.
			if (model.showLinkBasicHeight)
			{
				Iterator<List<MapObject>> linkGeometryTiles =  model.map.getMapObjects(model.map.layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc()[fc], rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).values().iterator();
				Iterator<List<MapObject>> linkBasicHeightTiles =  model.map.getMapObjects(model.navLinkBasicHeightLayersSortedByFc.get(fc), rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).values().iterator();

				// Profile.
				//			
				while (linkGeometryTiles.hasNext())
				{
					List<MapObject> tileG = linkGeometryTiles.next();

					if (linkBasicHeightTiles.hasNext())
					{
						List<MapObject> tileH = linkBasicHeightTiles.next();

						for (int i=0; i<tileG.size(); i++)
						{
							MapDisplayObject mdo = (MapDisplayObject) tileG.get(i);

							if (tileH.size() <= i || tileH.get(i) == null)
							{
								continue;
							}

							MapObjectBasicHeightInfo bhi = (MapObjectBasicHeightInfo) tileH.get(i);

							if (bhi.dtmAvgHeight == 0)
							{
								// no DTM info
								//
								continue;
							}

							renderLinkBasicHeight(context, mdo.latLonZ, bhi.dtmMinHeight, bhi.dtmMaxHeight, bhi.dtmAvgHeight, bhi.dtmRefZCoord, bhi.dtmNonRefZCoord, LINK_BASIC_HEIGHT_LINE_COLOR, LINK_BASIC_HEIGHT_FILL_COLOR, LINK_BASIC_HEIGHT_FONT_COLOR, LINK_BASIC_HEIGHT_STROKE, 2200, false, 1, null, 2, minHeight, maxHeight);
						}
					}
				}
			}

			if (model.showLinkSplines)
			{
				sI = model.map.getMapObjects(model.navLinkSplineInfoLayersSortedByFc.get(fc), rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, false).values().iterator();

				while (sI.hasNext())
				{
					for (MapObject o : sI.next())
					{
						MapObjectLinkSplineInfo lspl = (MapObjectLinkSplineInfo) o;

						// Spline objects with no curves are skipped before any bezierCurves entry
						// is read.
						if (lspl.numCurves == 0)
						{
							continue;
						}

						for (int c=0; c<lspl.numCurves; c++)
						{
							// Each curve is sampled at 20 points, i.e. 19 straight segments.
							renderCubicBezierCurve(context, lspl.bezierCurves[c], 20, SPLINE_LINE_COLOR, SPLINE_LINE_COLOR, HEADING_STROKE, null, 2200, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws a vertical quad along the link from its first to its last point, with the ends raised
	 * to the DTM heights at the reference and non-reference ends.
	 */
	public void renderLinkBasicHeight(MDContext context, double[] latLonZ, int dtmMinHeight, int dtmMaxHeight, int dtmAvgHeight, int dtmRefZCoord, int dtmNonRefZCoord, Color lineColor, Color fillColor, Color fontColor, Stroke stroke, int nameImportance, boolean nameAlongLine, double zScaleFactor, int[] verticalFlags, int radius, int minHeight, int maxHeight) throws Exception
	{
		// ref points just past the first triple and nonref to the array end, so the index minus 3
		// gives the first and last point in lat, lon order.
		int ref = 3, nonref = latLonZ.length;

		double[] poly = new double[12];

		poly[0] = latLonZ[ref - 3];
		poly[1] = latLonZ[ref - 2];
		poly[2] = 0;

		poly[3] = latLonZ[ref - 3];
		poly[4] = latLonZ[ref - 2];
		// Converts a height to metres of map y so that maxHeight is HEIGHT_PIXEL_MAX pixels tall;
		// e.g. min 1000, max 3000, height 2000 and 2 m per pixel give 100 m, i.e. 50 pixels.
		poly[5] = ((dtmRefZCoord - minHeight) * HEIGHT_PIXEL_MAX * context.getScaleYMeterPerPixel()) / (maxHeight - minHeight);

		poly[6] = latLonZ[nonref - 3];
		poly[7] = latLonZ[nonref - 2];
		poly[8] = ((dtmNonRefZCoord - minHeight) * HEIGHT_PIXEL_MAX * context.getScaleYMeterPerPixel()) / (maxHeight - minHeight);

		poly[9] = latLonZ[nonref - 3];
		poly[10] = latLonZ[nonref - 2];
		poly[11] = 0;

		// Heights are divided by 100 for the label, which is shown in metres, for example 12345
		// and 13000 give "123.45 ... 130.0m".
		String name = dtmMinHeight / 100.0 + " ... " + dtmMaxHeight / 100.0 + "m";
		
		// The quad order is ground, raised, raised, ground, which closes the shape along the base.
		context.renderPolygon(new MapDisplayObjectPolygon(poly, name), lineColor, fillColor, fontColor, stroke, name, nameImportance);
	}
	
	/**
	 * For each shape point, draws a translucent column quad to the next point, plus a height label
	 * at the point.
	 */
	public void renderAbsoluteHeight(MDContext context, int[] hpXYZ, int[] verticalFlags, int minHeight, int maxHeight) throws Exception
	{
		double[] poly = new double[12];

		for (int i=0; i<hpXYZ.length; i+=3)
		{
			// hpXYZ holds x then y, while poly takes latitude first, so y at i+1 goes first.
			poly[0] = hpXYZ[i+1] / 10000000.0;
			poly[1] = hpXYZ[i] / 10000000.0;
			poly[2] = 0;

			poly[3] = hpXYZ[i+1] / 10000000.0;
			poly[4] = hpXYZ[i] / 10000000.0;
			poly[5] = ((hpXYZ[i+2] - minHeight) * HEIGHT_PIXEL_MAX * context.getScaleYMeterPerPixel()) / (maxHeight - minHeight);

			// The last point has no successor, so no column starts there; poly[6..11] keep the
			// previous point's values, but they are not drawn.
			if (i < hpXYZ.length - 3)
			{
				poly[6] = hpXYZ[i+4] / 10000000.0;
				poly[7] = hpXYZ[i+3] / 10000000.0;
				poly[8] = ((hpXYZ[i+5] - minHeight) * HEIGHT_PIXEL_MAX * context.getScaleYMeterPerPixel()) / (maxHeight - minHeight);				
				
				poly[9] = hpXYZ[i+4] / 10000000.0;
				poly[10] = hpXYZ[i+3] / 10000000.0;
				poly[11] = 0;

				// A column is drawn only when both of its heights are non-zero, since a zero
				// height means missing data.
				if (hpXYZ[i+2] != 0 && hpXYZ[i+5] != 0)
				{
					context.renderPolygon(new MapDisplayObjectPolygon(poly, null), ABS_HEIGHT_LINE_COLOR, ABS_HEIGHT_FILL_COLOR, null, ABS_HEIGHT_STROKE, null, 2200);
				}
			}
			
			// The label is drawn for every point, including points whose height is zero.
			String name= ((hpXYZ[i+2] / 100.0) + " m");
			
			context.renderPoint(poly[3], poly[4], ABS_HEIGHT_LINE_COLOR, ABS_HEIGHT_FONT_COLOR, ABS_HEIGHT_STROKE, name, 2200, null);
		}
	}

	/**
	 * Draws headings at the inner shape points, then each connected link's heading at the
	 * reference and non-reference nodes, when both the node position and its triples exist.
	 */
	public void renderHeadings(MDContext context, int[] hpXYZ, Color lineColor, Color fontColor, Stroke stroke, String name, int nameImportance, boolean nameAlongLine, double zScaleFactor, MapObjectADASAttribInfo aao)
	{
		// The first and last shape points get no heading; headings[i-1] belongs to inner point i,
		// so a link of 4 points uses headings[0] and headings[1].
		for (int i=1; i<hpXYZ.length/3 - 1; i++)
		{
			renderHeading(context, hpXYZ[3*i], hpXYZ[3*i+1], aao.headings[i - 1], SHAPE_HEADING_LINE_COLOR);
		}

		if (aao.refNodeLinkCurvHeads != null && aao.refNodeXYZ != null)
		{
			renderNodeHeadings(context, aao.refNodeXYZ[0], aao.refNodeXYZ[1], aao.refNodeLinkCurvHeads);
		}

		if (aao.nRefNodeLinkCurvHeads != null && aao.nonRefNodeXYZ != null)
		{
			renderNodeHeadings(context, aao.nonRefNodeXYZ[0], aao.nonRefNodeXYZ[1], aao.nRefNodeLinkCurvHeads);
		}
	}

	/**
	 * linkCurveHeads holds link ID, curvature and heading triples; only the heading at 3*i+2 is
	 * drawn here.
	 */
	public void renderNodeHeadings(MDContext context, int x, int y, int[] linkCurveHeads)
	{
		for (int i=0; i<linkCurveHeads.length / 3; i++)
		{
			// With the on-route filter active, headings of connected links that are off the route
			// are skipped.
			if (model.showOnlyOnRoute && model.isLinkOnRoute(linkCurveHeads[3*i]) == null)
			{
				continue;
			}

			renderHeading(context, x, y, linkCurveHeads[3*i + 2], NODE_HEADING_LINE_COLOR);
		}
	}

	private void renderHeading(MDContext context, int x, int y, int heading, Color lineColor)
	{
		// Adding 360 before the modulo maps a negative heading into 0 to 359, for example -90
		// becomes 270.
		double[] shiftedLatLon = shiftLatLon(y / 10000000.0, x / 10000000.0, (heading + 360) % 360, 10);

		// Make the line twice the length, centered on the point.
		//
		context.renderLine(y / 10000000.0 - (shiftedLatLon[0] - y / 10000000.0), 
				x / 10000000.0 - (shiftedLatLon[1] - x / 10000000.0), 
				0, shiftedLatLon[0], shiftedLatLon[1], 0, lineColor, lineColor, 
				HEADING_STROKE, Integer.toString(heading) + " degree", 2200);

		// The arrowhead sits at the heading end of the 20 m line, which shows the direction.
		double[] arrow = generateArrowHead(y / 10000000.0, x / 10000000.0, (heading + 360) % 360, 10);

		context.renderPolyLine(arrow, lineColor, null, HEADING_STROKE, null, 	
				2200, false, 1.0);
	}

	public void renderCurvatures(MDContext context, MapObjectADASAttribInfo aao, RouteSegment rS) throws Exception
	{
		// Only the inner points are visited; for point i, the heading and curvature come from
		// index i/3-1, so i=3 reads index 0.
		for (int i=3; i<aao.hpXYZ.length - 3; i+=3)
		{
			renderCurvature(context, aao.hpXYZ[i], aao.hpXYZ[i+1], aao.headings[i / 3 - 1], aao.curvatures[i / 3 - 1], SHAPE_RADIUS_LINE_COLOR, SHAPE_RADIUS_LINE_COLOR_SHORTENED, rS);
		}

		if (aao.refNodeXYZ != null && aao.refNodeLinkCurvHeads != null)
		{
			renderNodeCurvatures(context, aao.refNodeXYZ[0], aao.refNodeXYZ[1], aao.refNodeLinkCurvHeads);
		}

		if (aao.nonRefNodeXYZ != null && aao.nRefNodeLinkCurvHeads != null)
		{
			renderNodeCurvatures(context, aao.nonRefNodeXYZ[0], aao.nonRefNodeXYZ[1], aao.nRefNodeLinkCurvHeads);
		}
	}

	public void renderNodeCurvatures(MDContext context, int x, int y, int[] nodeLinkCurvHeads) throws Exception
	{
		// Same triples as in renderNodeHeadings: 3*i is looked up on the route, 3*i+1 is the
		// curvature and 3*i+2 the heading.
		for (int i=0; i<nodeLinkCurvHeads.length / 3; i++)
		{
			RouteSegment rS = model.isLinkOnRoute(nodeLinkCurvHeads[3*i]);

			if (model.showOnlyOnRoute && rS == null)
			{
				continue;
			}

			renderCurvature(context, x, y, nodeLinkCurvHeads[3*i + 2], nodeLinkCurvHeads[3*i + 1], NODE_RADIUS_LINE_COLOR, NODE_RADIUS_LINE_COLOR_SHORTENED, rS);
		}
	}

	/**
	 * Draws a line from the point, perpendicular to the heading, whose length is the curve radius
	 * in metres, capped at MAX_RADIUS.
	 */
	private void renderCurvature(MDContext context, int x, int y, int heading, int curve, Color color, Color colorShortened, RouteSegment routeSegment)
	{
		// 1000000000 marks a curvature without a value, so nothing is drawn.
		if (curve == 1000000000)
		{
			// not defined
			//
			return;
		}
		
		// Driving from the non-reference node reverses the direction of travel, so the turn side
		// flips.
		if (routeSegment != null && routeSegment.drivingFromRefNode == false)
		{
			curve *= -1;
		}
		
		// Curvature is the reciprocal radius scaled by a million: 2000 gives 500 m, and zero gives
		// radius 0, labelled "straight".
		double radius = curve == 0 ? 0 : 1000000.0 / curve;

		int bearingSuppl = -90; // 90 deg to right, 270 deg to left

		// A negative radius switches the line from heading-90 to heading+90 and the label from
		// left to right; e.g. -4000 gives "250 m right".
		if (radius < 0)
		{
			radius *= -1.0;

			bearingSuppl *= -1;
		}

		String name = radius == 0 ? "straight" : Long.toString(Math.round(radius)) + " m " + (bearingSuppl < 0 ? "left" : "right");

		// The label keeps the true radius; only the drawn line is clamped, and it is drawn in the
		// lighter colour, e.g. curve 500 reads "2000 m left" but is drawn 1000 m long.
		if (radius > MAX_RADIUS)
		{
			radius = MAX_RADIUS;
			color = colorShortened;
		}

		double lat = y / 10000000.0;
		double lon = x / 10000000.0;

		double[] shiftedLatLon = shiftLatLon(lat, lon, (heading + bearingSuppl + 360) % 360, radius);

		context.renderLine(lat, lon, 0, shiftedLatLon[0], shiftedLatLon[1], 0, color, color, RADIUS_STROKE, name, 2200);
	}

	/**
	 * Circles mark the inner shape points, in the given colours when the vertical flag is 0 and in
	 * red otherwise; the radius is passed straight to renderCircle.
	 */
	public void renderEnhancedAccuracy(MDContext context, int[] hpXYZ, Color lineColor, Color fontColor, Stroke stroke, String name, int nameImportance, boolean nameAlongLine, double zScaleFactor, int[] verticalFlags, int radius)
	{
		for (int i=3; i<hpXYZ.length - 3; i+=3)
		{
			// verticalFlags has one entry per inner point, indexed like headings: point i uses
			// entry i/3-1.
			if (verticalFlags[i / 3 - 1] == 0)
			{
				// standard accuracy
				//
				context.renderCircle(hpXYZ[i+1] / 10000000.0, hpXYZ[i] / 10000000.0, radius, lineColor, fontColor, stroke);
			}
			else
			{
				// enhanced accuracy
				//
				context.renderCircle(hpXYZ[i+1] / 10000000.0, hpXYZ[i] / 10000000.0, radius, Color.RED, Color.RED, stroke);
			}
		}
	}	

	// Renders a cubic Bezier curve as a polyline of numDrawingPoints points.
	//	
	public void renderCubicBezierCurve(MDContext context, double[] controlPointsXYZ,
			int numDrawingPoints, Color lineColor, Color fontColor, Stroke stroke, String name, int nameImportance, boolean nameAlongLine)
	{	
		// Needs at least two drawing points so that the step 1/(n-1) is finite; the output has one
		// y, x, z triple per point.
		double[] lineYXZ = new double[3 * numDrawingPoints];

		for (int t=0; t<numDrawingPoints; t++)
		{
			// s runs from 0 to 1 inclusive, so the first and last samples land exactly on the end
			// control points.
			double s = t / ((double) numDrawingPoints - 1);
			double u = 1.0 - s;

			double ss = s * s;
			double uu = u * u;

			double uuu = uu * u;
			double sss = ss * s;

			// Uses the cubic Bernstein weights (1-s)^3, 3(1-s)^2 s, 3(1-s)s^2 and s^3; odd input
			// indexes are y and go first in the output, and even indexes are x.
			lineYXZ[3 * t] = uuu * controlPointsXYZ[1] + 3.0 * uu * s * controlPointsXYZ[3] + 3.0 * u * ss * controlPointsXYZ[5] + sss * controlPointsXYZ[7];
			lineYXZ[3 * t + 1] = uuu * controlPointsXYZ[0] + 3.0 * uu * s * controlPointsXYZ[2] + 3.0 * u * ss * controlPointsXYZ[4] + sss * controlPointsXYZ[6];
			lineYXZ[3 * t + 2] = 0;
		}

		context.renderPolyLine(lineYXZ, lineColor, fontColor, stroke, name, nameImportance, nameAlongLine, 1.0);
	}

	public double[] shiftLatLon(double latDegrees, double lonDegrees, double bearing, double distance)
	{
		//**********************************************************************
		// PURPOSE: this function computes a new GPS position based on the
		//          provided start point latDegrees and lonDegrees (in degrees)
		//          and on the specified shift distance (in meters) along a
		//          given bearing (in degrees)
		// NOTE:    this function uses a spherical Earth model
		//          (the Earth is defined as perfect sphere)
		//**********************************************************************

		//**********************************************************************
		// CONSTANTS
		//**********************************************************************

		// Earth Radius [m]
		//
		double earthRadius = 6371000;

		//**********************************************************************
		// LOCAL VARIABLES
		//**********************************************************************

		// Latitude and longitude of the start point (B..) and of the
		// final point (D..) in radians:
		//
		double latB, lonB, latD, lonD;

		// Bearing from start point to final point in radians:
		//
		double theta;

		// Angular distance
		//
		double angularDistance;

		//***************************************************************
		// ALGORITHM
		//***************************************************************
		latB = latDegrees * Math.PI / 180;
		// Degrees are converted to radians, because the Math trig functions take radians.
		lonB = lonDegrees * Math.PI / 180;

		theta = bearing * Math.PI / 180;

		// Arc length divided by the radius gives the central angle; 10 m is about 1.57e-6 radians.
		angularDistance = distance / earthRadius;

		// Compute final point:
		//
		latD = Math.asin(Math.sin(latB) * Math.cos(angularDistance) + Math.cos(latB) 
				* Math.sin(angularDistance) * Math.cos(theta));

		// The longitude change depends on the new latitude, so latD has to be computed first; the
		// result is not wrapped to ±180.
		lonD = lonB + Math.atan2(Math.sin(theta) * Math.sin(angularDistance) * Math.cos(latB), 
				Math.cos(angularDistance) - Math.sin(latB) * Math.sin(latD));

		latD = latD * 180 / Math.PI;
		lonD = lonD * 180 / Math.PI;

		return new double[] { latD, lonD };
	}

	/**
	 * Builds a closed triangle from the tip (1 m past the distance) to two points 0.5 m on either
	 * side of the base, and back to the tip.
	 */
	public double[] generateArrowHead(double lat, double lon, double bearing, double distance)
	{
		double[] c0 = shiftLatLon(lat, lon, bearing, distance);
		double[] c1 = shiftLatLon(lat, lon, bearing, distance + 1);
		// A bearing minus 90 may be negative; the trigonometry in shiftLatLon handles it without
		// normalising.
		double[] c2 = shiftLatLon(c0[0], c0[1], bearing - 90, 0.5);
		double[] c3 = shiftLatLon(c0[0], c0[1], bearing + 90, 0.5);

		return new double[] { c1[0], c1[1], 0, c2[0], c2[1], 0, c3[0], c3[1], 0, c1[0], c1[1], 0 };
	}
	
	/**
	 * Labels every shape point except the last with its slope in degrees and in percent; slopes
	 * are indexed per point, starting at 0.
	 */
	public void renderSlopes(MDContext context, MapObjectADASAttribInfo aao) throws Exception
	{
		for (int i=0; i<aao.hpXYZ.length - 3; i+=3)
		{
			int slope = aao.slopes[i / 3];

			// The same 1000000000 value as for curvature means no slope is stored at this point.
			if (slope == 1000000000)
			{
				continue;
			}

			double lon = aao.hpXYZ[i] / 10000000.0;
			double lat = aao.hpXYZ[i + 1] / 10000000.0;
			
			// Slopes are stored in thousandths of a degree; 2862 gives 2.862°, and tan(2.862°)·100
			// ≈ 5%.
			double percent = Math.tan((slope / 1000.0) * Math.PI / 180)*100;

			context.renderPoint(lat, lon, SLOPE_COLOR, SLOPE_COLOR, SLOPE_STROKE, 
					df.format(slope / 1000.0) + 
							 "\u00B0" + " = " + 
							 (df.format(percent)) + "%", 
					2200, 	
					null);
		}
	}
}
