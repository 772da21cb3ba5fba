/*
 * Inspects and exports ADAS link attributes of a loaded map. The constructor pairs the ADAS
 * attribute, basic height and link spline tile layers with the navigable link layers, so each list
 * follows the order of navLinkLayersSortedByFc. A map click goes through showADASAttribInfo, then
 * an optional popup for choosing among several nearby links, then showADASAttribInfo3, which logs
 * the link's shape points and passes them to the config panel. saveRouteAsTable writes the current
 * route into a new database table, one row per shape point, using ADAS geometry where the link has
 * it and plain link geometry otherwise.
 */
package com.velvorix.ADAS;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderAttribute;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.MapObjectADASAttribInfo;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.router.RouteSegment;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Holds layer lookups built once from the controller's map, display flags and the current route.
 */
public class Model {
	/**
	 * Search tolerance in degrees, passed to findNearestVisibleLinks when a screen click is
	 * matched to links.
	 */
	private static final double SIMILAR_DISTANCE_TOLERANCE_DEGREE = 0.0001;
	Controller controller;
	boolean showHeading = false;
	boolean showRadiusCurvature = false;
	boolean showEnhancedAccuracy = false;
	boolean showAbsoluteHeight = false;
	boolean showLinkBasicHeight = false;
	boolean showSlopes = false;
	boolean showLinkSplines = false;
	boolean showOnlyOnRoute;
	LayerTileLoader[] navLinkLayersSortedByFc;
	/**
	 * Each list holds, in navigable-layer order, the attribute layers whose baseLinkGeomLayer is
	 * that navigable layer. A list stays null when no layer with its table prefix exists; the ADAS
	 * list also stays null when the first ADAS layer is not compiled.
	 */
	List<LayerTileLoader> navLinkADASAttribLayersSortedByFc;
	List<LayerTileLoader> navLinkBasicHeightLayersSortedByFc;
	List<LayerTileLoader> navLinkSplineInfoLayersSortedByFc;
	boolean adasAttributesCompiled;
	Map map;
	/**
	 * Current route as ordered segments, walked from first to last; isLinkOnRoute treats null as
	 * no route.
	 */
	RouteSegment[] route;

	public Model(Controller controller, Properties userSessionState) throws Exception {
		this.controller = controller;
		map = controller.getMainComponent().getMap();
		navLinkLayersSortedByFc = map.layers.getNavigableLinkLayerTileLoaderMapDisplaysSortedByFc();
		LayerTileLoader[] adasAttribLayersUnsorted = map.layers.getLayerByTableNamePrefix("RDFPL_ADAS_ATTRIB");
		// ADAS support counts as available only when at least one RDFPL_ADAS_ATTRIB layer exists
		// and the first one found is compiled.
		adasAttributesCompiled = adasAttribLayersUnsorted.length > 0 && adasAttribLayersUnsorted[0].compiled;
		if (adasAttributesCompiled) {
			navLinkADASAttribLayersSortedByFc = new ArrayList<LayerTileLoader>();
			// The outer loop fixes the order: for slot fc, every attribute layer built on
			// navigable layer fc is appended, so index i matches navLinkLayersSortedByFc[i] when
			// there is one attribute layer per class. Both loops cover positions 0 to 4.
			for (int fc=0; fc < 5; fc++)
				for (int u=0; u < 5; u++)
					if (((LayerTileLoaderAttribute)adasAttribLayersUnsorted[u]).baseLinkGeomLayer == navLinkLayersSortedByFc[fc])
						navLinkADASAttribLayersSortedByFc.add(adasAttribLayersUnsorted[u]);
		}
		LayerTileLoader[] basicHeightInfoLayersUnsorted = map.layers.getLayerByTableNamePrefix("RDFPL_BASIC_HEIGHT");
		if (basicHeightInfoLayersUnsorted.length > 0) {
			navLinkBasicHeightLayersSortedByFc = new ArrayList<LayerTileLoader>();
			// Same pairing as for the ADAS layers, here for basic height layers.
			for (int fc=0; fc < 5; fc++)
				for (int u=0; u < 5; u++)
					if (((LayerTileLoaderAttribute)basicHeightInfoLayersUnsorted[u]).baseLinkGeomLayer == navLinkLayersSortedByFc[fc])
						navLinkBasicHeightLayersSortedByFc.add(basicHeightInfoLayersUnsorted[u]);
		}
		LayerTileLoader[] LinkSplineInfoLayersUnsorted = map.layers.getLayerByTableNamePrefix("RDFPL_LINK_SPLINES");
		if (LinkSplineInfoLayersUnsorted.length > 0) {
			navLinkSplineInfoLayersSortedByFc = new ArrayList<LayerTileLoader>();
			// Same pairing again, for link spline layers.
			for (int fc=0; fc < 5; fc++)
				for (int u=0; u < 5; u++)
					if (((LayerTileLoaderAttribute)LinkSplineInfoLayersUnsorted[u]).baseLinkGeomLayer == navLinkLayersSortedByFc[fc])
						navLinkSplineInfoLayersSortedByFc.add(LinkSplineInfoLayersUnsorted[u]);
		}
	}

	public void saveSessionState() {
	}

	public void showADASAttribInfo(int screenX, int screenY) throws Exception {
		MDContext mdContext = controller.getMainComponent().getMapComponent().getCurrentMDContext();
		double[] lonLat = new double[2];
		// Converts the click into map coordinates, with longitude at index 0 and latitude at index
		// 1, as passed on below.
		mdContext.screenToMap(screenX, screenY, lonLat);
		// Only links inside the current view rectangle are considered.
		List<MapDisplayObject> objs = map.findNearestVisibleLinks(lonLat[0], lonLat[1], 
				mdContext.getCurrentMapViewRect().left, mdContext.getCurrentMapViewRect().right, mdContext.getCurrentMapViewRect().bottom, 
				mdContext.getCurrentMapViewRect().top, SIMILAR_DISTANCE_TOLERANCE_DEGREE, true, false, false, false);
		// A null result means nothing matched. A single link is shown directly; several are
		// offered in a popup at the click point.
		if (objs == null) {
			controller.getMainComponent().showErrorMessageBox("No link found", null);
		} else if (objs.size() == 1) {
			showADASAttribInfo3((MapDisplayObjectRoadLink)objs.get(0));
		} else {
			showADASAttribInfo2(controller.getMainComponent(), screenX, screenY, objs);
		}
	}

	/**
	 * Builds one menu item per candidate, labelled with its feature type description and, if
	 * present, its name. Choosing an item runs showADASAttribInfo3 for that link and shows any
	 * failure in an error box, so it does not escape the Swing event handler.
	 */
	private void showADASAttribInfo2(Component parentWindow, int x, int y, final List<MapDisplayObject> objs) {
		JPopupMenu linksPopup = new JPopupMenu();
		for (final MapDisplayObject obj : objs) {
			String name = obj.featureType.descr + (obj.name == null ? "" : " "+obj.name);
			JMenuItem menuItem = new JMenuItem(name);
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						showADASAttribInfo3((MapDisplayObjectRoadLink)obj);
					} catch (Exception e1) {
						controller.getMainComponent().showErrorMessageBox("Error selecting link", e1);
					}
				}
			});
			linksPopup.add(menuItem);
		}
		linksPopup.show(parentWindow, x, y);
	}

	@SuppressWarnings("unused")
	void showADASAttribInfo3(MapDisplayObjectRoadLink selectedLink) throws Exception {
		for (int i = 0; i < 5; i++) {
			List<MapObject> tile = map.getMapObjects(navLinkADASAttribLayersSortedByFc.get(i), (int)selectedLink.getTileId());
			for (MapObject o : tile) {
				MapObjectADASAttribInfo aao = (MapObjectADASAttribInfo)o;
				if (aao.tiledKey != selectedLink.tiledKey)
					continue;
				List<String> linkADASAttribInfo = new ArrayList<String>();
				linkADASAttribInfo.add("\n--------------------------------------\n");
				linkADASAttribInfo.add("LINK_ID = "+selectedLink.linkId+"\n");
				if (aao.hpXYZ != null && aao.hpXYZ.length > 0) {
					linkADASAttribInfo.add("ADAS attributes:\n");
					linkADASAttribInfo.add("XYZ-ordinates:");
					// hpXYZ is a flat array of triplets and c steps by 3, so 9 values print three
					// x/y/z groups.
					for (int c = 0; c < aao.hpXYZ.length; c += 3)
						linkADASAttribInfo.add(" "+aao.hpXYZ[c]+"/"+aao.hpXYZ[c+1]+"/"+aao.hpXYZ[c+2]);
					linkADASAttribInfo.add(" ...\n");
				}
				for (String att : linkADASAttribInfo)
					controller.logger.info(att);
				// Called for every match, including when hpXYZ is null or empty.
				controller.configPanel.drawLinkAttributes(selectedLink.linkId, aao.hpXYZ);
			}
		}
	}

	public void loadSplineFiles(String importDir) throws Exception {
		throw new Exception("Not yet implemented");
	}

	/**
	 * Linear scan that returns the first segment with the given link id, or null when there is no
	 * route or no match.
	 */
	public RouteSegment isLinkOnRoute(long linkId) {
		if (route == null)
			return null;
		for (int i=0; i < route.length; i++)
			if (route[i].linkId == linkId)
				return route[i];
		return null;
	}


	void saveRouteAsTable(String tableName) throws Exception {
		// Any existing table of that name is dropped first, with errors ignored, so a missing
		// table does not stop the export. The name is put into the SQL as given.
		map.sqlUpdateIgnoreErrors("drop table "+tableName);
		map.sqlUpdate("create table "+tableName+" (route_seq_num number primary key, link_id number, functional_class number, travel_direction char(1), shape_seq_num number, lat number, lon number, zlevel number, z_coord number, curvature number, heading number, slope number, vertical_flag char(1), is_adas char(1))");
		// Autocommit is switched off for the batched insert and restored after the statements
		// close, also when the write fails.
		boolean saveAutocommit = map.getDatabaseConnection().getAutoCommit();
		map.getDatabaseConnection().setAutoCommit(false);
		// try-with-resources closes all five statements before the finally block restores
		// autocommit. The non-ADAS query returns shape points in ascending order for direction 'F'
		// and descending otherwise, so rows follow the driving direction. The three zlevel queries
		// read an intermediate shape point, the reference node and the non-reference node.
		try (PreparedStatement insertStmt = map.prepareForAnyDB("insert into "+tableName+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					PreparedStatement selectNonAdasStmt = map.prepareForAnyDB("select seq_num, lat, lon, zlevel from rdf_link_geometry where link_id = ? "+
						"order by case when ? = 'F' then seq_num else -seq_num end");
					PreparedStatement zlevelStmt1 = map.prepareForAnyDB("select zlevel from adas_link_geometry where link_id = ? and seq_num = ?");
					PreparedStatement zlevelStmt2 = map.prepareForAnyDB("select zlevel from adas_node n join rdf_link l on n.node_id = l.ref_node_id where link_id = ?");
					PreparedStatement zlevelStmt3 = map.prepareForAnyDB("select zlevel from adas_node n join rdf_link l on n.node_id = l.nonref_node_id where link_id = ?")) {
			saveRouteAsTable2(tableName, insertStmt, selectNonAdasStmt, zlevelStmt1, zlevelStmt2, zlevelStmt3);
		} finally {
			map.getDatabaseConnection().setAutoCommit(saveAutocommit);
		}
	}

	private void saveRouteAsTable2(String tableName, PreparedStatement insertStmt, PreparedStatement selectNonAdasStmt, 
			PreparedStatement zlevelStmt1, PreparedStatement zlevelStmt2, PreparedStatement zlevelStmt3) throws Exception {
		// One running row number for the whole route, so route_seq_num stays continuous across
		// links.
		int routeSeqNum = 0;
		for (int linkSeqNum=0; linkSeqNum < route.length; linkSeqNum++) {
			RouteSegment routeLink = route[linkSeqNum];
			// The ADAS object is located from the first point and the tiledKey of the link's first
			// display object.
			double searchLat = ((MapDisplayObjectRoadLink)routeLink.linkMapObjects.get(0)).latLonZ[0];
			double searchLon = ((MapDisplayObjectRoadLink)routeLink.linkMapObjects.get(0)).latLonZ[1];
			long searchTiledKey = ((MapDisplayObjectRoadLink)routeLink.linkMapObjects.get(0)).tiledKey;
			MapObjectADASAttribInfo linkAdasObj = null;
			int linkAdasObjFC = 0;
			// Classes are searched in order within a box of 0.01 degrees on each side of that
			// point, stopping at the first object with the same tiledKey. linkAdasObjFC becomes
			// fc+1, so it is 1 to 5 when found and 0 otherwise.
			for (int fc=0; fc < 5 && linkAdasObj == null; fc++) {
				for (Iterator<List<MapObject>> adasAttribTiles = map.getMapObjects(navLinkADASAttribLayersSortedByFc.get(fc), searchLon-0.01, searchLon+0.01, 
						searchLat-0.01, searchLat+0.01, true).values().iterator();
				     adasAttribTiles.hasNext() && linkAdasObj == null; ) {
					for (MapObject o : adasAttribTiles.next()) {
						if (o.tiledKey == searchTiledKey) {
							linkAdasObj = (MapObjectADASAttribInfo) o;
							linkAdasObjFC = fc+1;
							break;
						}
					}
				}
			}
			if (linkAdasObj == null) {  // link without ADAS data:
				selectNonAdasStmt.setInt(1, routeLink.linkId);
				selectNonAdasStmt.setString(2, routeLink.drivingFromRefNode ? "F" : "T");
				// Each plain geometry row gets class 0, lat and lon multiplied by 100, NULL for z,
				// curvature, heading and slope, and 'N' for is_adas.
				try (ResultSet rs = selectNonAdasStmt.executeQuery()) {
					while (rs.next()) {
						insertStmt.setInt(1, routeSeqNum++);
						insertStmt.setInt(2, routeLink.linkId);
						insertStmt.setInt(3, linkAdasObjFC);
						insertStmt.setString(4, routeLink.drivingFromRefNode ? "F" : "T");
						insertStmt.setInt(5, rs.getInt(1));
						insertStmt.setInt(6, rs.getInt(2)*100);
						insertStmt.setInt(7, rs.getInt(3)*100);
						insertStmt.setInt(8, rs.getInt(4));
						insertStmt.setNull(9, Types.NUMERIC);
						insertStmt.setNull(10, Types.NUMERIC);
						insertStmt.setNull(11, Types.NUMERIC);
						insertStmt.setNull(12, Types.NUMERIC);
						insertStmt.setString(13, "N");
						insertStmt.setString(14, "N");
						insertStmt.addBatch();
					}
				}
			} else {
				// The neighbouring link ids select the curvature and heading at the end nodes; 0
				// stands for no neighbour at the start or end of the route.
				int prevLinkId = linkSeqNum == 0 ? 0 : route[linkSeqNum-1].linkId;
				int nextLinkId = linkSeqNum+1 >= route.length ? 0 : route[linkSeqNum+1].linkId;
				// Walks the triplets forward when driving from the reference node and backward
				// otherwise. With 12 values (four points), forward gives c = 0, 3, 6, 9 and
				// backward gives 9, 6, 3, 0.
				for (int c = routeLink.drivingFromRefNode ? 0 : linkAdasObj.hpXYZ.length - 3; 
						routeLink.drivingFromRefNode ? c < linkAdasObj.hpXYZ.length : c >= 0; 
						c += routeLink.drivingFromRefNode ? 3 : -3) {
					// The last triplet gets 999999, marking the non-reference node, and the others
					// get their point index, so the example above yields 0, 1, 2, 999999 forward.
					int shapeSeqNum = c == linkAdasObj.hpXYZ.length - 3 ? 999999 : c/3;
					int zlevel = 0;
					// 1000000000 marks a missing value and is written as NULL below.
					int curvature = 1000000000;
					int heading = 1000000000;
					if (shapeSeqNum == 0) {
						zlevelStmt2.setInt(1, routeLink.linkId);
						try (ResultSet rs = zlevelStmt2.executeQuery()) {
							rs.next();
							zlevel = rs.getInt(1);
						}
						// Node entries are triplets of link id, curvature and heading. An entry
						// for either neighbour matches, and a later match overwrites an earlier
						// one.
						int[] ch = linkAdasObj.refNodeLinkCurvHeads;
						for (int i = 0; ch != null && i < ch.length; i+=3)
							if (ch[i] == prevLinkId  ||  ch[i] == nextLinkId) {
								curvature = ch[i+1];
								heading = ch[i+2];
							}
					} else if (shapeSeqNum == 999999) {
						zlevelStmt3.setInt(1, routeLink.linkId);
						try (ResultSet rs = zlevelStmt3.executeQuery()) {
							rs.next();
							zlevel = rs.getInt(1);
						}
						int[] ch = linkAdasObj.nRefNodeLinkCurvHeads;
						for (int i = 0; ch != null && i < ch.length; i+=3)
							if (ch[i] == prevLinkId  ||  ch[i] == nextLinkId) {
								curvature = ch[i+1];
								heading = ch[i+2];
							}
					} else { // intermediate points - read zlevel from adas_link_geometry:
						zlevelStmt1.setInt(1, routeLink.linkId);
						zlevelStmt1.setInt(2, shapeSeqNum);
						try (ResultSet rs = zlevelStmt1.executeQuery()) {
							rs.next();
							zlevel = rs.getInt(1);
						}
						// The per-link arrays leave out the reference node, so point c/3 reads
						// index c/3-1; for c = 6 that is index 1.
						curvature = linkAdasObj.curvatures[c/3-1];
						heading = linkAdasObj.headings[c/3-1];
					}
					insertStmt.setInt(1, routeSeqNum++);  // route_seq_num
					insertStmt.setInt(2, routeLink.linkId);  // link_id
					insertStmt.setInt(3, linkAdasObjFC);  // functional_class
					insertStmt.setString(4, routeLink.drivingFromRefNode ? "F" : "T");  // travel_direction
					insertStmt.setInt(5, shapeSeqNum);  // shape_seq_num
					// Each triplet stores longitude first, then latitude, then z.
					insertStmt.setInt(6, linkAdasObj.hpXYZ[c+1]);  // lat
					insertStmt.setInt(7, linkAdasObj.hpXYZ[c]);  // lon
					insertStmt.setInt(8, zlevel);  // zlevel
					if (linkAdasObj.hpXYZ[c+2] == 1000000000)
						insertStmt.setNull(9, Types.NUMERIC);
					else
						insertStmt.setInt(9, linkAdasObj.hpXYZ[c+2]);
					// Curvature changes sign when driving toward the reference node; zero stays
					// zero.
					if (curvature == 1000000000)
						insertStmt.setNull(10, Types.NUMERIC);
					else
						insertStmt.setInt(10, routeLink.drivingFromRefNode || curvature == 0 ? curvature : -curvature);  // curvature
					// Heading is scaled by 1000 and turned by 180 degrees in reverse direction: a
					// stored 90 becomes 90000 forward and -90000 in reverse.
					if (heading == 1000000000) 
						insertStmt.setNull(11, Types.NUMERIC);
					else
						insertStmt.setInt(11, 1000 * (routeLink.drivingFromRefNode ? heading : heading-180));  // heading
					// Slopes are indexed per point by c/3, unlike curvatures, and change sign in
					// reverse direction.
					if (linkAdasObj.slopes[c/3] == 1000000000)
						insertStmt.setNull(12, Types.NUMERIC);
					else
						insertStmt.setInt(12, routeLink.drivingFromRefNode ? linkAdasObj.slopes[c/3] : -linkAdasObj.slopes[c/3]);  // slope
					insertStmt.setString(13, "N");  // vertical_flag
					insertStmt.setString(14, "Y");
					insertStmt.addBatch();
				}
			}
			// Progress is logged at links 0, 100, 200 and so on.
			if (linkSeqNum % 100 == 0)
				controller.logger.info(linkSeqNum+" links written...");
		}
		// All rows go out in a single batch and are committed only after every link has been
		// processed.
		insertStmt.executeBatch();
		map.commit();
	}
}
