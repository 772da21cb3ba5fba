/*
 * A Swing panel split vertically into a settings area with one checkbox per ADAS or height
 * attribute, and a graph area that shows JFreeChart line charts of those attributes over distance.
 * Each checkbox is enabled only when its layer set is compiled and not empty. Toggling a checkbox
 * passes the new state to the Controller and then calls initGraphPanel, which rebuilds the graph
 * area from the Model's display flags. The chart objects are created once as fields and shared by
 * every rebuilt graph panel. drawLinkAttributes refills the absolute-height series from a packed
 * coordinate array and shows only that chart.
 */
package com.velvorix.ADAS;

import com.velvorix.rdf_psf_lite.util.DistanceUtils;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel with the ADAS display settings and the graphs of the ADAS attributes.
 */
public class ConfigPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the database table that the save button asks the Model to write the current route
	 * into.
	 */
	private static final String ADAS_ROUTE_TABLE_NAME = "TEMP_ADAS_ROUTE";

	
	// JCheckBoxes
	JCheckBox showEnhancedAccuracy, showHeading, showRadiusCurvature, showAbsoluteHeight, showSlope, showLinkBasicHeight, showLinkSplines, showLinkSlopes;
	/**
	 * The route filter is kept in sync with the controller: it is unticked again whenever no route
	 * exists.
	 */
	private JCheckBox onRoute;

	// Fields
	private Controller controller;
	/**
	 * upperPanel holds the checkboxes for the panel's whole life, while middlePanel is replaced by
	 * a new JPanel on every graph rebuild.
	 */
	JPanel upperPanel, middlePanel;

	//for graph panel
	XYSeries headingSeries = new XYSeries("Heading [deg north clockwise]");
	/**
	 * Each chart is built from a series wrapped in a collection, a chart and a ChartPanel.
	 * Clearing or adding to a series redraws its chart through JFreeChart's dataset listeners, so
	 * the same ChartPanel instances can be placed into each new graph panel.
	 */
	XYSeriesCollection headingData = new XYSeriesCollection(headingSeries);
	JFreeChart headingChart = ChartFactory.createXYLineChart("Heading", "Distance [m]", "Heading [°]", headingData, PlotOrientation.VERTICAL, true, true, false);
	ChartPanel headingChartPanel = new ChartPanel(headingChart);
	
	XYSeries radiusSeries = new XYSeries("Radius");
	XYSeriesCollection radiusData = new XYSeriesCollection(radiusSeries);
	JFreeChart radiusChart = ChartFactory.createXYLineChart("Radius", "Distance [m]", "Radius [m]", radiusData, PlotOrientation.VERTICAL, true, true, false);
	ChartPanel radiusChartPanel = new ChartPanel(radiusChart);
	
	XYSeries adasGeometrySeries = new XYSeries("Adas Geometry");
	XYSeriesCollection adasGeometryData = new XYSeriesCollection(adasGeometrySeries);
	JFreeChart adasGeometryChart = ChartFactory.createXYLineChart("Adas Geometry", "Distance [m]", "Vertical Flag [0=No, 1=Yes]", adasGeometryData, PlotOrientation.VERTICAL, true, true, false);
	ChartPanel adasGeometryChartPanel = new ChartPanel(adasGeometryChart);
	
	XYSeries absoluteHeightSeries = new XYSeries("Absolute Height");
	XYSeriesCollection absoluteHeightData = new XYSeriesCollection(absoluteHeightSeries);
	JFreeChart absoluteHeightChart = ChartFactory.createXYLineChart("Absolute Height", "Distance [m]", "Height [m]", absoluteHeightData, PlotOrientation.VERTICAL, true, true, false);
	ChartPanel absoluteHeightChartPanel = new ChartPanel(absoluteHeightChart);
	
	XYSeries basicHeightSeries = new XYSeries("Basic Height");
	XYSeriesCollection basicHeightData = new XYSeriesCollection(basicHeightSeries);
	JFreeChart basicHeightChart = ChartFactory.createXYLineChart("Basic Height", "Distance [m]", "Height [m]", basicHeightData, PlotOrientation.VERTICAL, true, true, false);
	ChartPanel basicHeightChartPanel = new ChartPanel(basicHeightChart);

	XYSeries splinesSeries = new XYSeries("Splines");
	XYSeriesCollection splinesData = new XYSeriesCollection(splinesSeries);
	JFreeChart splinesChart = ChartFactory.createXYLineChart("Splines", "Distance [m]", "Splines", splinesData, PlotOrientation.VERTICAL, true, true, false);
	ChartPanel splinesChartPanel = new ChartPanel(splinesChart);

	/**
	 * In a vertical split the "left" component sits on top and the "right" component at the
	 * bottom, so settings go above and graphs below.
	 */
	private JSplitPane splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);//panel split
	Canvas drawingCanvas;

	Model model;

	/** Constructor */
	@SuppressWarnings("static-access")
	public ConfigPanel(Controller controller) throws Exception {
		this.controller = controller;
		this.model = controller.model;

		setLayout(new BorderLayout());
		
		// set layout and borders of the panels
		upperPanel = new JPanel(new GridLayout(0, 1));
		upperPanel.setBorder(BorderFactory.createTitledBorder("Display Settings"));
		middlePanel = new JPanel();
		middlePanel.setBorder(BorderFactory.createTitledBorder("Graph"));

		splitpane.setDividerSize(5);
		splitpane.setOneTouchExpandable(true);
		splitpane.setLeftComponent(upperPanel);
		splitpane.setRightComponent(middlePanel);

		// check if ADAS data was loaded from map
		if( ! model.map.tableExistsAndNotEmpty("ADAS_LINK_GEOMETRY") ) 
			upperPanel.add(new JLabel("RDF map contains no ADAS data"));

		// checkboxes for displaying ADAS attributes
		boolean compiled = model.adasAttributesCompiled; // compile action performed yet?
		// Only the first layer of the list decides emptiness. If the list is null, empty stays
		// false, so the checkbox is enabled on the compiled flag alone: compiled=true and a null
		// list gives an enabled box with no suffix.
		boolean empty = (model.navLinkADASAttribLayersSortedByFc!=null) ? model.navLinkADASAttribLayersSortedByFc.get(0).empty : false; // empty, or non-empty layers?

		// Heading (shape points)
		String txt = "<html><FONT COLOR=BLUE>Show shape point Headings</FONT> and <FONT COLOR=FF00FF>node Headings</FONT> [degree North clockwise]";
		// The "not compiled" suffix wins over "empty", so a label never carries both notes.
		if( ! compiled )
			txt += " (layers not compiled)";
		else if( empty )
			txt += " (layers empty)";
		txt += "</html>";
		showHeading = new JCheckBox(txt);
		// A disabled box can't be ticked, so the controller is never asked to show attributes
		// whose layers are missing or empty.
		showHeading.setEnabled(compiled && ! empty);
		showHeading.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		showHeading.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The controller is told first and initGraphPanel runs second, because the graph
				// area is rebuilt from the Model's show flags.
				controller.showHeading(showHeading.isSelected());
				initGraphPanel();
			}
		});
		upperPanel.add(showHeading);

		// Radius of curvature (shape points, nodes)
		txt = "<html><FONT COLOR=BLUE>Show shape point Radius</FONT> and <FONT COLOR=FF00FF>node Radius</FONT> [m]";
		if( ! compiled )
			txt += " (layers not compiled)";
		else if( empty )
			txt += " (layers empty)";
		txt += "</html>";
		showRadiusCurvature = new JCheckBox(txt);
		showRadiusCurvature.setEnabled(compiled && ! empty);
		showRadiusCurvature.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		showRadiusCurvature.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.showRadiusCurvature(showRadiusCurvature.isSelected());
				initGraphPanel();
			}
		});
		upperPanel.add(showRadiusCurvature);
		// The leading spaces indent this note under the radius checkbox in the single-column grid.
		// Its colour matches the shortened radius lines on the map.
		JLabel l = new JLabel("       Radius values > 1000m are drawn shortened & slightly brighter");
		l.setForeground(MapRenderer.SHAPE_RADIUS_LINE_COLOR_SHORTENED);
		upperPanel.add(l);

		// ADAS geometry
		txt = "Show ADAS geometry (red: vertical flag=Y)";
		if( ! compiled )
			txt += " (layers not compiled)";
		else if( empty )
			txt += " (layers empty)";
		showEnhancedAccuracy = new JCheckBox(txt);
		showEnhancedAccuracy.setForeground(MapRenderer.ENH_ACC_DEF_LINE_COLOR);
		showEnhancedAccuracy.setEnabled(compiled && ! empty);
		showEnhancedAccuracy.setToolTipText("Geometry from ADAS_LINK_GEOMETRY and ADAS_NODE");
		showEnhancedAccuracy.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		showEnhancedAccuracy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.showEnhancedAccuracy(showEnhancedAccuracy.isSelected());
				initGraphPanel();
			}
		});
		upperPanel.add(showEnhancedAccuracy);

		// Absolute Height
		txt = "Show Absolute Height [m] (scaled max/min of visible links to 0.."+(int)Math.round(MapRenderer.HEIGHT_PIXEL_MAX)+" pixel)";
		if( ! compiled )
			txt += " (layers not compiled)";
		else if( empty )
			txt += " (layers empty)";
		showAbsoluteHeight = new JCheckBox(txt);
		showAbsoluteHeight.setForeground(MapRenderer.ABS_HEIGHT_FONT_COLOR);
		showAbsoluteHeight.setEnabled(compiled && ! empty);
		showAbsoluteHeight.setToolTipText("ADAS_LINK_GEOMETRY.Z_COORD and ADAS_NODE.Z_COORD");
		showAbsoluteHeight.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		showAbsoluteHeight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.showAbsoluteHeight(showAbsoluteHeight.isSelected());
				initGraphPanel();
			}
		});
		upperPanel.add(showAbsoluteHeight);

		// Link slopes
		compiled = model.adasAttributesCompiled; // compile action performed yet?
		// The same ADAS compile and empty state as above is read again for the slope checkbox.
		empty = (model.navLinkADASAttribLayersSortedByFc!=null) ? model.navLinkADASAttribLayersSortedByFc.get(0).empty : false; // empty, or non-empty layers?
		txt = "Show Slopes";
		if( ! compiled )
			txt += " (layers not compiled)";
		else if( empty )
			txt += " (layers empty)";
		showLinkSlopes = new JCheckBox(txt);
		showLinkSlopes.setForeground(MapRenderer.SLOPE_COLOR);
		showLinkSlopes.setEnabled(compiled && ! empty);
		showLinkSlopes.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		showLinkSlopes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.showLinkSlopes(showLinkSlopes.isSelected());
				initGraphPanel();
			}
		});
		upperPanel.add(showLinkSlopes);

		// check if Basic Height data was loaded from map
		if( ! model.map.tableExistsAndNotEmpty("RDF_LINK_HEIGHT") ) 
			upperPanel.add(new JLabel("RDF map contains no Basic Height data"));

		// Basic Height
		compiled = model.navLinkBasicHeightLayersSortedByFc!=null ? model.navLinkBasicHeightLayersSortedByFc.get(0).compiled : false;// compile action performed yet?
		empty = model.navLinkBasicHeightLayersSortedByFc!=null ? model.navLinkBasicHeightLayersSortedByFc.get(0).empty : false;// empty, or non-empty layers?
		txt = "Show Basic Height [m] (scaled max/min of visible links to 0.."+(int)Math.round(MapRenderer.HEIGHT_PIXEL_MAX)+" pixel)";
		if( ! compiled )
			txt += " (layers not compiled)";
		else if( empty )
			txt += " (layers empty)";
		showLinkBasicHeight = new JCheckBox(txt);
		showLinkBasicHeight.setForeground(MapRenderer.LINK_BASIC_HEIGHT_FONT_COLOR);
		showLinkBasicHeight.setEnabled(compiled && ! empty);
		showLinkBasicHeight.setToolTipText("RDF_LINK_HEIGHT");
		showLinkBasicHeight.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		showLinkBasicHeight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.showLinkBasicHeight(showLinkBasicHeight.isSelected());
				initGraphPanel();
			}
		});
		upperPanel.add(showLinkBasicHeight);

		// VELVORIX Splines
		compiled = model.navLinkSplineInfoLayersSortedByFc!=null ? model.navLinkSplineInfoLayersSortedByFc.get(0).compiled : false;// compile action performed yet?
		empty = model.navLinkSplineInfoLayersSortedByFc!=null ? model.navLinkSplineInfoLayersSortedByFc.get(0).empty : false;// empty, or non-empty layers?
		txt = "Show VELVORIX Splines";
		if( ! compiled )
			txt += " (layers not compiled)";
		else if( empty )
			txt += " (layers empty)";
		showLinkSplines = new JCheckBox(txt);
		showLinkSplines.setForeground(MapRenderer.SHAPE_HEADING_LINE_COLOR);
		showLinkSplines.setEnabled(compiled && ! empty);
		showLinkSplines.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		showLinkSplines.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.showLinkSplines(showLinkSplines.isSelected());
				initGraphPanel();
			}
		});
		upperPanel.add(showLinkSplines);

		// This row groups the route filter and the save button side by side, as one cell of the
		// grid.
		JPanel p = new JPanel();
		onRoute = new JCheckBox("Only show ADAS info along route");
		onRoute.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		onRoute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Without a calculated route the filter can't apply, so an error is shown and the
				// tick is removed, and the controller and graph stay unchanged.
				if( onRoute.isSelected() && controller.model.route == null ) {
					controller.getMainComponent().showErrorMessageBox("No route calculated",null);
					onRoute.setSelected(false);
				} else {
					controller.showOnlyOnRoute(onRoute.isSelected());
					initGraphPanel();
				}
			}
		});
		p.add(onRoute);
		JButton saveRouteAsTableButton = new JButton("Write ADAS Route into Table");
		saveRouteAsTableButton.setToolTipText("Store the route into a database table with all ADAS info attached");
		saveRouteAsTableButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Saving also needs a route. The check returns before any table is written.
				if( controller.model.route == null ) {
					controller.getMainComponent().showErrorMessageBox("No route calculated",null);
					return;
				}
				// A failed write is both logged and shown to the user. The panel itself is left as
				// it was.
				try {
					model.saveRouteAsTable(ADAS_ROUTE_TABLE_NAME);
					controller.getMainComponent().showInfoMessageBox("Wrote ADAS route into table "+ADAS_ROUTE_TABLE_NAME);
				} catch (Exception e1) {
					controller.logger.error("Error writing ADAS route into table: "+e1.getMessage(), e1);
					controller.showMessageBox("Error writing ADAS route into table", e1);
				}
			}
		});
		p.add(saveRouteAsTableButton);
		upperPanel.add(p);
		
		// The graph area starts as an empty single-column grid. The first checkbox or link action
		// replaces it.
		middlePanel.setLayout(new GridLayout(0,1,0,0));

		drawingCanvas = new Canvas();
		add(splitpane, BorderLayout.CENTER);
	}

	/**
	 * Builds a fresh graph panel and puts it in the bottom of the split. Charts are added only
	 * while the on-route filter is set, and then in a fixed order, one per ticked attribute. With
	 * the filter off the graph area stays empty. A Swing component has a single parent, so adding
	 * a shared ChartPanel here detaches it from the previous graph panel.
	 */
	public void initGraphPanel() {
		middlePanel = new JPanel(new GridLayout(0,1));
		middlePanel.setBorder(BorderFactory.createTitledBorder("Graph"));
		if (model.showOnlyOnRoute) {
			if (model.showHeading == true)
				middlePanel.add(headingChartPanel);
			if (model.showRadiusCurvature == true)
				middlePanel.add(radiusChartPanel);
			if (model.showEnhancedAccuracy == true)
				middlePanel.add(adasGeometryChartPanel);
			if (model.showAbsoluteHeight == true)
				middlePanel.add(absoluteHeightChartPanel);
			if (model.showLinkBasicHeight == true)
				middlePanel.add(basicHeightChartPanel);
			if (model.showLinkSplines == true)
				middlePanel.add(splinesChartPanel);
		}
		// Replacing the split pane's bottom component drops the old graph panel.
		splitpane.setRightComponent(middlePanel);
		repaint();
	}

	/**
	 * Charts the link's absolute height over the distance along it, from its reference node, and
	 * shows that chart in the graph area.
	 */
	public void drawLinkAttributes(int linkID, int[] hpXYZ) {
		// A null or empty array returns early, so the graph area keeps whatever it showed before.
		if (hpXYZ == null || hpXYZ.length == 0)
			return;
		// The shared series is cleared so the chart shows only this link's points.
		absoluteHeightSeries.clear();
		double distance = 0;
		// hpXYZ is read as consecutive triples. Coordinates are divided by 10,000,000 into degrees
		// and heights by 100 into metres, so a height of 12345 plots as 123.45 m. The first point
		// sits at distance 0.
		absoluteHeightSeries.add(distance, hpXYZ[2] / 100.0);
		for (int i = 3; i < hpXYZ.length; i += 3) {
			// Each step adds the geographic distance from the previous triple to the current one,
			// passing each triple's second value before its first. Six values give one step (i=3),
			// which plots two points, at 0 and at that distance.
			distance += DistanceUtils.getGeographicDistanceInMeterWGS(hpXYZ[i - 2] / 10000000.0, hpXYZ[i - 3] / 10000000.0, hpXYZ[i + 1] / 10000000.0, hpXYZ[i] / 10000000.0);
			absoluteHeightSeries.add(distance, hpXYZ[i + 2] / 100.0);
		}
		// The graph area is replaced with just the absolute height chart, whatever the checkbox
		// flags are.
		middlePanel = new JPanel(new GridLayout(0,1));
		middlePanel.setBorder(BorderFactory.createTitledBorder("Graph"));
		middlePanel.add(absoluteHeightChartPanel);
		splitpane.setRightComponent(middlePanel);
		repaint();
	}
}
