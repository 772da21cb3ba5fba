// Stand-in for the host map library's map. At start it reads the road links and their ADAS data,
// terrain heights and splines from the map database (tables in map-schema.sql) into tiled layers,
// five per kind, one per functional class, and it runs the plug-ins' SQL on the same connection.
package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderAttribute;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.MapObjectADASAttribInfo;
import com.velvorix.rdf_psf_lite.map_object.MapObjectBasicHeightInfo;
import com.velvorix.rdf_psf_lite.map_object.MapObjectLinkSplineInfo;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.h2.tools.RunScript;

public class Map {
	static final String NAV_LINK_LAYER_PREFIX = "RDFPL_NAV_LINK";
	private static final double TILE_SIZE_DEGREE = 0.01;
	private static final int TILE_COLUMNS = (int) Math.round(360 / TILE_SIZE_DEGREE);
	/** What an ADAS value reads as when the database holds NULL. */
	private static final double NO_VALUE = 1000000000;

	public final Layers layers = new Layers();
	/** The rectangle that holds every road link. */
	public final WgsRectangle bounds = new WgsRectangle(180, -180, 90, -90);
	private final Connection connection;

	/** Empties the database, creates the map tables, runs the map script on it and reads the map. */
	public static Map load(Connection connection, Reader mapScript) throws SQLException, IOException {
		try (Statement statement = connection.createStatement()) {
			statement.execute("drop all objects");
		}
		try (Reader schema = new InputStreamReader(Map.class.getResourceAsStream("/map-schema.sql"), StandardCharsets.UTF_8)) {
			RunScript.execute(connection, schema);
		}
		RunScript.execute(connection, mapScript);
		return new Map(connection);
	}

	public Map(Connection connection) throws SQLException {
		this.connection = connection;
		java.util.Map<Integer, List<double[]>> links = rowsByKey("select link_id, functional_class, ref_node_id, nonref_node_id from rdf_link");
		java.util.Map<Integer, List<double[]>> geometry = rowsByKey("select link_id, lat, lon from rdf_link_geometry order by link_id, seq_num");
		java.util.Map<Integer, List<double[]>> adas = rowsByKey("select link_id, lon, lat, z_coord, heading, curvature, vertical_flag, slope from adas_link_geometry order by link_id, seq_num");
		java.util.Map<Integer, List<double[]>> nodes = rowsByKey("select node_id, lon, lat, z_coord from adas_node");
		java.util.Map<Integer, List<double[]>> nodeCurvHeads = rowsByKey("select node_id, link_id, curvature, heading from adas_node_curvature order by node_id, link_id");
		java.util.Map<Integer, List<double[]>> heights = rowsByKey("select link_id, dtm_min_height, dtm_max_height, dtm_avg_height, dtm_ref_z_coord, dtm_nonref_z_coord from rdf_link_height");
		java.util.Map<Integer, List<double[]>> splines = rowsByKey("select link_id, x1, y1, x2, y2, x3, y3, x4, y4 from link_spline order by link_id, curve_num");

		// Per functional class: road links, ADAS attributes, terrain heights and splines.
		LayerTileLoader[][] layersByFc = new LayerTileLoader[5][];
		for (int fc = 0; fc < 5; fc++) {
			LayerTileLoader linkLayer = new LayerTileLoader(NAV_LINK_LAYER_PREFIX + "_FC" + (fc + 1));
			layersByFc[fc] = new LayerTileLoader[] { linkLayer, new LayerTileLoaderAttribute("RDFPL_ADAS_ATTRIB_FC" + (fc + 1), linkLayer),
					new LayerTileLoaderAttribute("RDFPL_BASIC_HEIGHT_FC" + (fc + 1), linkLayer), new LayerTileLoaderAttribute("RDFPL_LINK_SPLINES_FC" + (fc + 1), linkLayer) };
			layers.all.addAll(Arrays.asList(layersByFc[fc]));
		}
		for (java.util.Map.Entry<Integer, List<double[]>> link : geometry.entrySet()) {
			int linkId = link.getKey();
			double[] fcRefNonRef = links.get(linkId).get(0);
			LayerTileLoader[] fcLayers = layersByFc[(int) fcRefNonRef[0] - 1];
			double[] latLonZ = new double[link.getValue().size() * 3];
			for (int p = 0; p < link.getValue().size(); p++) {
				latLonZ[3 * p] = link.getValue().get(p)[0] / 100000.0;
				latLonZ[3 * p + 1] = link.getValue().get(p)[1] / 100000.0;
				bounds.left = Math.min(bounds.left, latLonZ[3 * p + 1]);
				bounds.right = Math.max(bounds.right, latLonZ[3 * p + 1]);
				bounds.bottom = Math.min(bounds.bottom, latLonZ[3 * p]);
				bounds.top = Math.max(bounds.top, latLonZ[3 * p]);
			}
			int tileId = (int) Math.floor((latLonZ[0] + 90) / TILE_SIZE_DEGREE) * TILE_COLUMNS + (int) Math.floor((latLonZ[1] + 180) / TILE_SIZE_DEGREE);
			fcLayers[0].add(tileId, new MapDisplayObjectRoadLink(linkId, tileId, latLonZ));

			List<double[]> points = adas.get(linkId);
			if (points != null) {
				MapObjectADASAttribInfo aao = new MapObjectADASAttribInfo();
				aao.linkID = linkId;
				aao.tiledKey = linkId;
				List<double[]> interior = points.subList(1, Math.max(1, points.size() - 1));
				aao.hpXYZ = ints(points, 0, 3);
				aao.headings = ints(interior, 3, 4);
				aao.curvatures = ints(interior, 4, 5);
				aao.verticalFlags = ints(interior, 5, 6);
				aao.slopes = ints(points, 6, 7);
				aao.refNodeXYZ = ints(nodes.get((int) fcRefNonRef[1]), 0, 3);
				aao.nonRefNodeXYZ = ints(nodes.get((int) fcRefNonRef[2]), 0, 3);
				aao.refNodeLinkCurvHeads = ints(nodeCurvHeads.get((int) fcRefNonRef[1]), 0, 3);
				aao.nRefNodeLinkCurvHeads = ints(nodeCurvHeads.get((int) fcRefNonRef[2]), 0, 3);
				fcLayers[1].add(tileId, aao);
			}

			// Height tiles pair with the road-link tiles by index: a link without heights holds null.
			MapObjectBasicHeightInfo bhi = null;
			if (heights.containsKey(linkId)) {
				int[] h = ints(heights.get(linkId), 0, 5);
				bhi = new MapObjectBasicHeightInfo();
				bhi.tiledKey = linkId;
				bhi.dtmMinHeight = h[0];
				bhi.dtmMaxHeight = h[1];
				bhi.dtmAvgHeight = h[2];
				bhi.dtmRefZCoord = h[3];
				bhi.dtmNonRefZCoord = h[4];
			}
			fcLayers[2].add(tileId, bhi);

			if (splines.containsKey(linkId)) {
				MapObjectLinkSplineInfo spline = new MapObjectLinkSplineInfo();
				spline.tiledKey = linkId;
				spline.numCurves = splines.get(linkId).size();
				spline.bezierCurves = splines.get(linkId).toArray(new double[0][]);
				fcLayers[3].add(tileId, spline);
			}
		}
	}

	/** Rows of a query by its first column, the other columns as numbers (NULL as NO_VALUE). */
	private java.util.Map<Integer, List<double[]>> rowsByKey(String sql) throws SQLException {
		java.util.Map<Integer, List<double[]>> rows = new LinkedHashMap<Integer, List<double[]>>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				double[] row = new double[columns - 1];
				for (int c = 2; c <= columns; c++) {
					row[c - 2] = rs.getDouble(c);
					if (rs.wasNull())
						row[c - 2] = NO_VALUE;
				}
				rows.computeIfAbsent(rs.getInt(1), key -> new ArrayList<double[]>()).add(row);
			}
		}
		return rows;
	}

	/** The columns from..to-1 of each row, one after another; null for no rows. */
	private static int[] ints(List<double[]> rows, int from, int to) {
		if (rows == null)
			return null;
		int[] values = new int[rows.size() * (to - from)];
		for (int r = 0; r < rows.size(); r++)
			for (int c = from; c < to; c++)
				values[r * (to - from) + c - from] = (int) rows.get(r)[c];
		return values;
	}

	/** The layer's tiles that meet the rectangle, by tile id. Every tile is in memory, so the flag changes nothing. */
	public java.util.Map<Integer, List<MapObject>> getMapObjects(LayerTileLoader layer, double left, double right, double bottom, double top, boolean flag) {
		java.util.Map<Integer, List<MapObject>> tiles = new TreeMap<Integer, List<MapObject>>();
		for (java.util.Map.Entry<Integer, List<MapObject>> tile : layer.tiles.entrySet()) {
			double tileBottom = (tile.getKey() / TILE_COLUMNS) * TILE_SIZE_DEGREE - 90;
			double tileLeft = (tile.getKey() % TILE_COLUMNS) * TILE_SIZE_DEGREE - 180;
			if (tileLeft <= right && tileLeft + TILE_SIZE_DEGREE >= left && tileBottom <= top && tileBottom + TILE_SIZE_DEGREE >= bottom)
				tiles.put(tile.getKey(), tile.getValue());
		}
		return tiles;
	}

	public List<MapObject> getMapObjects(LayerTileLoader layer, int tileId) {
		return layer.tiles.getOrDefault(tileId, new ArrayList<MapObject>());
	}

	/** The road links in the view within the tolerance of the point, nearest first, or null when there is none. */
	public List<MapDisplayObject> findNearestVisibleLinks(double lon, double lat, double left, double right, double bottom, double top,
			double toleranceDegree, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
		List<MapDisplayObject> found = new ArrayList<MapDisplayObject>();
		for (LayerTileLoader layer : layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc())
			for (List<MapObject> tile : getMapObjects(layer, left, right, bottom, top, false).values())
				for (MapObject link : tile)
					if (distanceDegree(((MapDisplayObject) link).latLonZ, lon, lat) <= toleranceDegree)
						found.add((MapDisplayObject) link);
		found.sort(Comparator.comparingDouble(link -> distanceDegree(link.latLonZ, lon, lat)));
		return found.isEmpty() ? null : found;
	}

	/** Distance in degrees from the point to the nearest segment of the line. */
	private static double distanceDegree(double[] latLonZ, double lon, double lat) {
		double nearest = Double.MAX_VALUE;
		for (int i = 0; i + 5 < latLonZ.length; i += 3) {
			double lat1 = latLonZ[i], lon1 = latLonZ[i + 1], dLat = latLonZ[i + 3] - lat1, dLon = latLonZ[i + 4] - lon1;
			double length2 = dLat * dLat + dLon * dLon;
			double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((lon - lon1) * dLon + (lat - lat1) * dLat) / length2));
			nearest = Math.min(nearest, Math.hypot(lon - lon1 - t * dLon, lat - lat1 - t * dLat));
		}
		return nearest;
	}

	public boolean tableExistsAndNotEmpty(String tableName) {
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("select count(*) from " + tableName)) {
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			return false;
		}
	}

	public void sqlUpdate(String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(sql);
		}
	}

	public void sqlUpdateIgnoreErrors(String sql) {
		try {
			sqlUpdate(sql);
		} catch (SQLException e) {
			// ignored, as the name says
		}
	}

	public Connection getDatabaseConnection() {
		return connection;
	}

	/** The map database is H2 in Oracle mode, which takes the plug-ins' SQL as it is. */
	public PreparedStatement prepareForAnyDB(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public void commit() throws SQLException {
		connection.commit();
	}
}
