/*
 * JUnit tests of the ADAS plug-in, each starting its own TestViewer on the test map. A test
 * presses the config panel's check boxes and buttons or a right-click menu item. It then checks
 * one of four things: the drawings recorded by TestViewer.render, the chart series, the rows
 * written to the database, or the recorded message texts. Overlays are switched on and then off
 * again, so each check sees only its own overlay.
 */
package com.velvorix.ADAS;

import static com.velvorix.ADAS.TestViewer.button;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvorix.rdf_psf_lite.util.DistanceUtils;

import java.awt.Color;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.stream.DoubleStream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYSeries;
import org.junit.jupiter.api.Test;

class AdasPluginTest {
	/** Metres between neighbouring points of the test map. */
	private static final double STEP = 111.1949;

	/** Checks the series' points: x in steps along the route, then y. */
	private static void assertSeries(XYSeries series, double[] steps, double... y) {
		// steps must hold at least y.length values, or the loop runs past its end.
		assertEquals(y.length, series.getItemCount());
		for (int i = 0; i < y.length; i++) {
			// x is a distance in metres, so a step count of 3 is expected at 3 × 111.1949 = 333.58
			// m, give or take 1 cm; y must match almost exactly.
			assertEquals(steps[i] * STEP, series.getX(i).doubleValue(), 0.01, "x of point " + i);
			assertEquals(y[i], series.getY(i).doubleValue(), 1e-9, "y of point " + i);
		}
	}

	@Test
	void startRegistersThePanelAndTheMenuItemAndNeedsTheRouter() throws Exception {
		// true adds the Router plug-in, which ADAS needs; the second start below leaves it out.
		TestViewer viewer = TestViewer.start(true);
		assertTrue(SwingUtilities.isDescendingFrom(viewer.adas().configPanel, viewer));
		assertEquals("ADAS", viewer.adas().configPanel.getName());
		// TestViewer.button returns null for an unknown text, so a missing menu item fails here
		// with a NullPointerException.
		assertTrue(button(viewer.getRightClickPopupMenu(), "ADAS info").isEnabled());

		Exception e = assertThrows(Exception.class, () -> TestViewer.start(false));
		assertEquals("Plugin ADAS requires 'Router' plugin", e.getMessage());
	}

	@Test
	void eachOverlayDrawsWhatTheDataSays() throws Exception {
		TestViewer viewer = TestViewer.start(true);
		ConfigPanel panel = viewer.adas().configPanel;
		// With no overlay on, every drawing is a polyline. The == test passes only if its colour
		// is the Color.GRAY constant itself, not just an equal colour.
		assertTrue(viewer.render().drawn.stream().allMatch(d -> d.kind().equals("polyline") && d.color() == Color.GRAY));

		// doClick(0) presses the box with no visible delay; the second click below switches the
		// overlay off again.
		panel.showHeading.doClick(0);
		assertTrue(viewer.render().names("line").containsAll(List.of("90 degree", "60 degree", "355 degree", "80 degree", "170 degree")));
		panel.showHeading.doClick(0);

		panel.showRadiusCurvature.doClick(0);
		assertTrue(viewer.render().names("line").containsAll(List.of("500 m left", "250 m right", "1000 m left", "800 m left")));
		panel.showRadiusCurvature.doClick(0);

		panel.showLinkSlopes.doClick(0);
		// Only the first four point labels are compared, in drawing order, each as degrees and
		// percent.
		assertEquals(List.of("2.9\u00B0 = 5%", "0\u00B0 = 0%", "-1\u00B0 = -1.7%", "0.5\u00B0 = 0.9%"), viewer.render().names("point").subList(0, 4));
		panel.showLinkSlopes.doClick(0);

		panel.showEnhancedAccuracy.doClick(0);
		List<TestViewer.Drawn> circles = viewer.render().drawn.stream().filter(d -> d.kind().equals("circle")).toList();
		// The first circle has the default colour and the second is red; the next line allows only
		// one red circle in all.
		assertEquals(List.of(MapRenderer.ENH_ACC_DEF_LINE_COLOR, Color.RED), circles.subList(0, 2).stream().map(TestViewer.Drawn::color).toList());
		assertEquals(1, circles.stream().filter(d -> d.color() == Color.RED).count());
		panel.showEnhancedAccuracy.doClick(0);

		panel.showAbsoluteHeight.doClick(0);
		assertEquals(List.of("100.0 m", "120.0 m", "110.0 m", "105.0 m"), viewer.render().names("point").subList(0, 4));
		panel.showAbsoluteHeight.doClick(0);

		panel.showLinkBasicHeight.doClick(0);
		// Exactly one polygon is drawn, labelled with the terrain height span.
		assertEquals(List.of("95.0 ... 130.0m"), viewer.render().names("polygon"));
		panel.showLinkBasicHeight.doClick(0);

		panel.showLinkSplines.doClick(0);
		// The spline is the first drawing in orange; its 60 values are 20 lat, lon, z triples.
		double[] spline = viewer.render().drawn.stream().filter(d -> d.color() == Color.ORANGE).findFirst().get().latLonZ();
		assertEquals(60, spline.length);
		assertArrayEquals(new double[] { 0, 0, 0 }, new double[] { spline[0], spline[1], spline[2] });
		assertArrayEquals(new double[] { 0, 0.003, 0 }, new double[] { spline[57], spline[58], spline[59] }, 1e-15);
		// Index 30 is the latitude of point index 10 of 20; the 1e-15 tolerance asks for this
		// exact product.
		assertEquals(0.0015 * 9 / 19 * 10 / 19, spline[30], 1e-15);
	}

	@Test
	void onlyAlongRouteNeedsARouteKeepsToItAndChartsItsPoints() throws Exception {
		TestViewer viewer = TestViewer.start(true);
		ConfigPanel panel = viewer.adas().configPanel;
		AbstractButton onRoute = button(panel, "Only show ADAS info along route");
		onRoute.doClick(0);
		// Without a route the click only records a message, and the box is unselected again.
		assertEquals(List.of("No route calculated"), viewer.messages);
		assertFalse(onRoute.isSelected());

		viewer.route("1F 2T 3F");
		panel.showHeading.doClick(0);
		// The heading overlay is switched on before the route filter, so the filter acts on drawn
		// headings.
		onRoute.doClick(0);
		List<String> headings = viewer.render().names("line");
		assertTrue(headings.contains("90 degree"));
		assertFalse(headings.contains("0 degree"));
		assertTrue(SwingUtilities.isDescendingFrom(panel.headingChartPanel, panel));

		// Link 1 is driven from its reference node, link 2 from its non-reference node; heading 5
		// after 355 is charted as 365, across north.
		double[] steps = { 0, 1, 2, 3, 3, 4, 5, 6 };
		// Step 3 appears twice, once as the end of link 1 and once as the start of link 2. There
		// the heading stays 350, while the radius goes from 800 to -800 because link 2 is driven
		// the other way.
		assertSeries(panel.headingSeries, steps, 80, 90, 60, 350, 350, 355, 365, 365);
		assertSeries(panel.radiusSeries, steps, 1000, 500, -250, 800, -800, -2000, -1000, -400);
		assertSeries(panel.absoluteHeightSeries, steps, 100, 120, 110, 105, 105, 104, 103, 102);

		// Link 4 is straight at its point 1: the radius there is infinite, and the charts still draw.
		viewer.route("1F 4F");
		// Two clicks switch the filter off and on again, so the series are built anew for the new
		// route.
		onRoute.doClick(0);
		onRoute.doClick(0);
		assertEquals(Double.POSITIVE_INFINITY, panel.radiusSeries.getMaxY());
		// Rendering both charts to images checks that an infinite radius does not stop them from
		// drawing.
		panel.radiusChart.createBufferedImage(400, 300);
		panel.headingChart.createBufferedImage(400, 300);

		// No node of link 5 has a value for a route link: its shape point and heights are charted.
		viewer.route("5F");
		onRoute.doClick(0);
		onRoute.doClick(0);
		assertSeries(panel.headingSeries, new double[] { 0.5 }, 0);
		assertSeries(panel.radiusSeries, new double[] { 0.5 }, 1000);
		assertSeries(panel.absoluteHeightSeries, new double[] { 0, 0.5, 1 }, 100, 110, 120);
	}

	@Test
	void adasInfoChartsThePickedLinksHeightsOrSaysNoLinkFound() throws Exception {
		TestViewer viewer = TestViewer.start(true);
		ConfigPanel panel = viewer.adas().configPanel;
		// Latitude 0, longitude 0.0015 is turned into a right-click pixel before the menu item is
		// picked.
		viewer.rightClick(0, 0.0015, "ADAS info");
		assertSeries(panel.absoluteHeightSeries, new double[] { 0, 1, 2, 3 }, 100, 120, 110, 105);
		assertTrue(SwingUtilities.isDescendingFrom(panel.absoluteHeightChartPanel, panel));
		assertTrue(viewer.messages.isEmpty());

		viewer.rightClick(0.0015, 0.007, "ADAS info");
		// messages was empty before, so the one-element list proves this is the only message.
		assertEquals(List.of("No link found"), viewer.messages);
	}

	@Test
	void writeRouteIntoTableNeedsARouteAndWritesItsPointsInDrivingOrder() throws Exception {
		TestViewer viewer = TestViewer.start(true);
		AbstractButton write = button(viewer.adas().configPanel, "Write ADAS Route into Table");
		write.doClick(0);
		assertEquals(List.of("No route calculated"), viewer.messages);

		viewer.route("1F 2T 3F");
		write.doClick(0);
		// Index 1, because index 0 holds the earlier "No route calculated".
		assertEquals("Wrote ADAS route into table TEMP_ADAS_ROUTE", viewer.messages.get(1));
		List<String> rows = new ArrayList<String>();
		// The table is read on the viewer's own connection, so the plug-in's writes are visible
		// here.
		try (ResultSet rs = viewer.getMap().getDatabaseConnection().createStatement().executeQuery("select * from TEMP_ADAS_ROUTE order by route_seq_num")) {
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int c = 1; c <= 14; c++)
					row.add(rs.getObject(c) instanceof Number ? Long.toString(rs.getLong(c)) : rs.getString(c));
				rows.add(String.join(" ", row));
			}
		}
		// As in the charts, the joint of links 1 and 2 gives two rows, 3 and 4, at the same
		// distance 30000. Link 3's rows hold null in four of the middle columns.
		assertEquals(List.of(
				"0 1 1 F 0 0 0 5 10000 null null 2862 N Y",
				"1 1 1 F 1 0 10000 1 12000 2000 90000 0 N Y",
				"2 1 1 F 2 0 20000 2 11000 -4000 60000 -1000 N Y",
				"3 1 1 F 999999 0 30000 6 10500 -2000 170000 null N Y",
				"4 2 1 T 999999 0 30000 6 10500 -1250 170000 -800 N Y",
				"5 2 1 T 2 0 40000 4 10400 -500 175000 -700 N Y",
				"6 2 1 T 1 0 50000 3 10300 -1000 -175000 -600 N Y",
				"7 2 1 T 0 0 60000 7 10200 -3000 -90000 -500 N Y",
				"8 3 0 F 0 0 60000 1 null null null null N N",
				"9 3 0 F 1 0 75000 2 null null null null N N",
				"10 3 0 F 2 0 90000 3 null null null null N N"), rows);

		// Node 21 of link 5 has no row: the write fails and leaves the connection in autocommit.
		viewer.route("5F");
		write.doClick(0);
		// Third message: the two before are "No route calculated" and the success text.
		assertEquals("Error writing ADAS route into table", viewer.messages.get(2));
		assertTrue(viewer.getMap().getDatabaseConnection().getAutoCommit());
	}

	@Test
	void radiusLabelsSayLeftRightOrStraightShortenLongRadiiAndFlipOnLinksDrivenBackwards() throws Exception {
		TestViewer viewer = TestViewer.start(true);
		// Only the radius overlay is on, and no route is set.
		viewer.adas().configPanel.showRadiusCurvature.doClick(0);
		TestViewer.Drawing drawing = viewer.render();
		assertTrue(drawing.names("line").containsAll(List.of("250 m right", "straight", "500 m right", "2000 m left")));
		TestViewer.Drawn longRadius = drawing.drawn.stream().filter(d -> "2000 m left".equals(d.name())).findFirst().get();
		// A radius beyond the limit is drawn shortened and in its own colour.
		assertEquals(MapRenderer.SHAPE_RADIUS_LINE_COLOR_SHORTENED, longRadius.color());
		double[] line = longRadius.latLonZ();
		// The distance between the line's two end points, (line[0], line[1]) and (line[3],
		// line[4]), must equal MAX_RADIUS within 1 cm.
		assertEquals(MapRenderer.MAX_RADIUS, DistanceUtils.getGeographicDistanceInMeterWGS(line[0], line[1], line[3], line[4]), 0.01);

		// Link 2 is driven from its non-reference node: its shape point and node curvatures change sides.
		viewer.route("1F 2T 3F");
		List<String> names = viewer.render().names("line");
		assertTrue(names.containsAll(List.of("2000 m right", "1000 m right")));
		assertFalse(names.contains("2000 m left"));
		assertFalse(names.contains("500 m right"));
	}

	@Test
	void heightOverlaysShareOneSpanOfTheVisibleAdasAndTerrainHeights() throws Exception {
		TestViewer viewer = TestViewer.start(true);
		viewer.adas().configPanel.showAbsoluteHeight.doClick(0);
		viewer.adas().configPanel.showLinkBasicHeight.doClick(0);
		TestViewer.Drawing drawing = viewer.render();
		// ADAS heights reach 200 m, terrain heights 95 m: 95..200 m is drawn 0..100 pixels high.
		DoubleSummaryStatistics tops = drawing.drawn.stream().filter(d -> d.kind().equals("polygon"))
				.flatMapToDouble(d -> DoubleStream.of(d.latLonZ()[5], d.latLonZ()[8])).map(z -> z / drawing.getScaleYMeterPerPixel()).summaryStatistics();
		assertEquals(100, tops.getMax(), 1e-9);
		// The lowest top is (98 − 95) / (200 − 95) × 100 ≈ 2.857 pixels.
		assertEquals((98.0 - 95.0) / (200.0 - 95.0) * 100, tops.getMin(), 1e-9);
	}
}
