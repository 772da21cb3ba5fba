/*
 * Adds ADAS attribute display to the map viewer and, on request, builds heading, radius and height
 * profiles along the current route. init1 must run before init2, because init2 hands the stored
 * name and session state to the Model and ConfigPanel. init2 then looks up the 'RDF Display' and
 * 'Router' plugins, failing if either is absent, wires up the map renderer and config panel,
 * registers for route events and adds a popup menu entry. Each show toggle writes a flag on the
 * shared Model, mirrors it in a config panel checkbox and repaints the map. Routes arrive through
 * routeCalculated and are kept on the Model, and initAdasRouteData reads them to fill the config
 * panel's chart series.
 */
package com.velvorix.ADAS;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.map_object.MapObjectADASAttribInfo;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.router.GuidanceInfo;
import com.velvorix.rdf_psf_lite.router.RouteListener;
import com.velvorix.rdf_psf_lite.router.RouteSegment;
import com.velvorix.rdf_psf_lite.util.DistanceUtils;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Controller implements Plugin, RouteListener
{
    private RDFViewerComponent mainComponent;
    Model model;
    ConfigPanel configPanel;
    private com.velvorix.rdf_psf_lite_mapdisplay.Controller mapDisplayPlugin;
    private String name;
    private Properties userSessionState;
    public Logger logger;
    private com.velvorix.router_gui.Controller routingPlugin;    

    /**
     * First setup stage. It only records its inputs for init2 and does not read config.
     */
    public void init1(String name, Element config, Properties userSessionState) throws Exception
    {
        this.name = name;
        this.userSessionState = userSessionState;
        logger = Logger.getLogger(getClass());
        logger.setLevel(Level.ALL);
    }
    
    public void init2(RDFViewerComponent mainComponent) throws Exception
    {
        this.mainComponent = mainComponent;
        // A missing plugin is reported on the next line. A plugin of another type under this name
        // fails the cast with a ClassCastException instead.
        mapDisplayPlugin = (com.velvorix.rdf_psf_lite_mapdisplay.Controller)mainComponent.getPluginByName("RDF Display");
        if(mapDisplayPlugin == null)
            throw new Exception("RouterGUI plugin requires 'RDF Display' plugin");

        // The model must exist before the menu item below, whose label and enabled state depend on
        // model.adasAttributesCompiled.
        model = new Model(this, userSessionState);
        new MapRenderer(this.mainComponent, model);
        
        configPanel = new ConfigPanel(this);
        configPanel.setName(name);
        mainComponent.pluginWindowRegister(configPanel, "RDF Content");     
        
        routingPlugin = (com.velvorix.router_gui.Controller)mainComponent.getPluginByName("Router");
        if (routingPlugin == null) {
            throw new Exception("Plugin " + name + " requires 'Router' plugin");
        }       
        // From here on, routeCalculated receives every new route, and the route check in
        // initAdasRouteData depends on it.
        routingPlugin.addRouteListener(this);
        
        // When attributes are not compiled, the label reads "ADAS info (uncompiled)" and the item
        // is disabled.
        JMenuItem menuItem = new JMenuItem("ADAS info" + (model.adasAttributesCompiled ? "" : " (uncompiled)"));
        menuItem.setEnabled(model.adasAttributesCompiled);
        menuItem.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               try {
                   // Uses the screen position where the right-click popup was opened, then brings
                   // the config window forward and repaints so the result shows.
                   model.showADASAttribInfo(Controller.this.mainComponent.getRightClickPopupMenuX(), Controller.this.mainComponent.getRightClickPopupMenuY());
                   Controller.this.mainComponent.pluginWindowShow(name);    
                   redraw();
               } catch (Exception e1) { mainComponent.showErrorMessageBox("Error showing ADAS attribute information", e1); }
           }            
        });
        mainComponent.getRightClickPopupMenu().add(menuItem);        
            
    }
    
    public void redraw()
    {
        mainComponent.getMapComponent().repaint();
    }

    public void shutdown()
    {
        // model is still null if init2 threw before creating it, so nothing is saved in that case.
        if (model != null) model.saveSessionState();
    }
    
    public RDFViewerComponent getMainComponent()
    {
        return mainComponent;
    }

    public void showMessageBox(String text, Throwable e)
    {
        mainComponent.showErrorMessageBox(text, e);
    }

     /**
      * All the show toggles follow this pattern: set the model flag, keep the config panel
      * checkbox in step (needed when the call does not come from the checkbox itself), then
      * repaint.
      */
     public void showHeading(boolean on)
    {
        model.showHeading = on;
        configPanel.showHeading.setSelected(on);
        redraw();
    }
    

    public void showRadiusCurvature(boolean on)
    {
        model.showRadiusCurvature = on;
        configPanel.showRadiusCurvature.setSelected(on);
        redraw();
    }
    
    public void showEnhancedAccuracy(boolean on)
    {
        model.showEnhancedAccuracy = on;
        configPanel.showEnhancedAccuracy.setSelected(on);
        redraw();
    }  
    
    public void showAbsoluteHeight(boolean on) {
        model.showAbsoluteHeight = on;
        configPanel.showAbsoluteHeight.setSelected(on);
        redraw();
    }
    
    public void showLinkBasicHeight(boolean on) {
        model.showLinkBasicHeight = on;
        configPanel.showLinkBasicHeight.setSelected(on);
        redraw();
    }    
    
    public void showLinkSplines(boolean on)
    {
        model.showLinkSplines = on;
        configPanel.showLinkSplines.setSelected(on);
        redraw();
    }
    
    public void showLinkSlopes(boolean on)
    {
        model.showSlopes = on;
        configPanel.showLinkSlopes.setSelected(on);
        redraw();
    }    
    
    /**
     * Turning this on rebuilds the chart series for the current view and route. Turning it off
     * leaves the old series in place.
     */
    public void showOnlyOnRoute(boolean on) {
		model.showOnlyOnRoute = on;
		if (on) {
			initAdasRouteData();
		}
		redraw();
   		
   	}
    
   /**
    * Fills the config panel's chart series from ADAS attribute objects in the visible map
    * rectangle, but only for links that lie on the model's route. Each point is plotted against
    * the running distance.
    */
   private void initAdasRouteData() {
	   MDContext context = mainComponent.getMapComponent().getCurrentMDContext();
	   WgsRectangle rectangle = context.getCurrentMapViewRect();
	   // Clearing first means a repeated call replaces the profile instead of appending to it.
	   configPanel.headingSeries.clear();
	   configPanel.radiusSeries.clear();
	   configPanel.absoluteHeightSeries.clear();
	   configPanel.basicHeightSeries.clear();
	   if (model.showOnlyOnRoute) {
		   // Each of the five classes (index 0 to 4 into the sorted layer list) restarts distance
		   // and heading tracking. A failure in one class is printed, and the loop moves on to the
		   // next.
		   for (int fc = 0; fc < 5; fc++) {
			   try {
				   	Iterator<List<MapObject>> adasAttribTiles = mainComponent.getMap().getMapObjects(
						model.navLinkADASAttribLayersSortedByFc.get(fc),
						rectangle.left, rectangle.right, rectangle.bottom, rectangle.top, true).values().iterator();
					// tmpDistance builds up across every on-route link of this class in the order
					// the tiles and objects are returned.
					double tmpDistance = 0;
					// -999 marks that no heading has been seen yet, so the first heading is taken
					// as it is, without any shift.
					int prevHeading = -999;
					int tmpHeading = 0;
					while (adasAttribTiles.hasNext()) {
						Iterator<MapObject> adasAttribs = adasAttribTiles.next().iterator();
						while (adasAttribs.hasNext()) {
							MapObjectADASAttribInfo aao = (MapObjectADASAttribInfo)adasAttribs.next();
							// might happen if attribs are not compiled
							if (aao.hpXYZ == null || aao.hpXYZ.length == 0) {
								continue;
							} else {
								// are we on the route right?
	 							RouteSegment rs = model.isLinkOnRoute(aao.linkID); 
								if (rs != null) {
									// Driving the link against its reference direction flips the
									// sign of every radius from this link.
									int curvatureFactor = 1;
									if (!rs.drivingFromRefNode) curvatureFactor = -1;
									// Each holds [curvature, heading] for the first on-route link
									// listed at that node, or null if none is listed.
									int [] rCurvHeadings = parseValues(aao.refNodeLinkCurvHeads);
									int [] nRCurvHeadings = parseValues(aao.nRefNodeLinkCurvHeads);
									// in which direction are we driving it?
										if (rs.drivingFromRefNode) {
											double rRadius;
											// For the start point, the reference-node entry is
											// preferred and the non-reference entry is the
											// fallback. Driving the other way, only the
											// non-reference entry is used.
											if (rCurvHeadings != null) {
												// normalize heading (compared to previous heading (normalized), shift +360)
												if (prevHeading != -999) {
													tmpHeading = rCurvHeadings[1]; // heading
													// Adds 360 when that lands closer to the previous
													// heading. For example, prev 350 and heading 5 give
													// |365-350| = 15, which is less than 345, so 365 is
													// plotted and the line stays continuous. The shift
													// only goes upward.
													if ((Math.abs((tmpHeading + 360) - prevHeading)) < Math.abs(tmpHeading - prevHeading)) {
														tmpHeading += 360;
													} 
												} else {
													prevHeading = tmpHeading = rCurvHeadings[1];
												}
												// Radius is 1000000 divided by curvature. For
												// example, curvature 2000 gives 500, or -500 against
												// the direction. Zero curvature gives Infinity,
												// because this is double division.
												rRadius = curvatureFactor * (1000000 / (double)rCurvHeadings[0]);
												configPanel.radiusSeries.add(tmpDistance, rRadius);
												configPanel.headingSeries.add(tmpDistance, tmpHeading);
											} else if (nRCurvHeadings != null) {
												// normalize heading (compared to previous heading (normalized), shift +360)
												if (prevHeading != -999) {
													tmpHeading = nRCurvHeadings[1]; // heading
													if ((Math.abs((tmpHeading + 360) - prevHeading)) < Math.abs(tmpHeading - prevHeading)) {
														tmpHeading += 360;
													} 
												} else {
													prevHeading = tmpHeading = nRCurvHeadings[1];
												}
												rRadius = curvatureFactor * (1000000 / (double)nRCurvHeadings[0]);
												configPanel.radiusSeries.add(tmpDistance, rRadius);
												configPanel.headingSeries.add(tmpDistance, tmpHeading);
											}
										} else {// we're driving from nref node
											if (nRCurvHeadings != null) {
												 // normalize heading (compared to previous heading (normalized), shift +360)
												if (prevHeading != -999) {
													tmpHeading = nRCurvHeadings[1]; // heading
													if ((Math.abs((tmpHeading + 360) - prevHeading)) < Math.abs(tmpHeading - prevHeading)) {
														tmpHeading += 360;
													} 
												} else {
													prevHeading = tmpHeading = nRCurvHeadings[1];
												}
												double nRRadius = curvatureFactor * (1000000 / (double)nRCurvHeadings[0]);
	 											configPanel.radiusSeries.add(tmpDistance, nRRadius);
												configPanel.headingSeries.add(tmpDistance, tmpHeading); 
											 }  
										}
										// hpXYZ holds triples of lon, lat and z. This takes the z
										// of the first point (index 2) or of the last point
										// (length-1), whichever is the entry end.
										configPanel.absoluteHeightSeries.add(tmpDistance, aao.hpXYZ[rs.drivingFromRefNode ? 2 : aao.hpXYZ.length - 1] / 100.0);
										// we're on the link level, now iterate over the different shape points
										int nrOfAdasShapePoints = aao.hpXYZ.length / 3;
										if (rs.drivingFromRefNode) {
											// Segment i runs from point i to point i+1. With 4
											// points, i=0 plots interior point 1, i=1 plots point
											// 2, and i=2 only adds distance.
											for (int i = 0; i < nrOfAdasShapePoints - 1; i++) {
												// Coordinates are stored as integers scaled by 10^7.
												// For example, 83500000 becomes 8.35 degrees.
												double lon1 = aao.hpXYZ[i * 3] / 10000000.0;
												double lat1 = aao.hpXYZ[(i * 3) + 1] / 10000000.0;
												double lon2 = aao.hpXYZ[(i * 3) + 3] / 10000000.0;
												double lat2 = aao.hpXYZ[(i * 3) + 4] / 10000000.0;
												tmpDistance += calculateDistance(lat1, lon1, lat2, lon2);
												double radius;
												// segment i ends at point i + 1; the last point has no interior value
												if (i == nrOfAdasShapePoints - 2) {
												} else {
													// headings and curvatures hold one value per
													// interior point, and interior point k uses index
													// k-1.
													tmpHeading = aao.headings[i];
													// normalize heading
													if ((Math.abs((tmpHeading + 360) - prevHeading)) < Math.abs(tmpHeading - prevHeading)) {
														tmpHeading += 360;
													} 
													radius = curvatureFactor * (1000000 / (double)aao.curvatures[i]);
													configPanel.radiusSeries.add(tmpDistance, radius);
													configPanel.headingSeries.add(tmpDistance, tmpHeading);
													// z of point i+1, in units scaled by 100.
													configPanel.absoluteHeightSeries.add(tmpDistance, aao.hpXYZ[i * 3 + 5] / 100.0);
													prevHeading = tmpHeading;
												}
											}
										} else {// we're driving from the nref node, so reverse everything
											// Walks the segments backward from point i+1 to point
											// i. With 4 points, i=2 plots point 2 (index 1), i=1
											// plots point 1 (index 0), and i=0 only adds distance.
											for (int i = nrOfAdasShapePoints - 2; i >= 0; i--) {
												double lon1 = aao.hpXYZ[i * 3] / 10000000.0;
												double lat1 = aao.hpXYZ[(i * 3) + 1] / 10000000.0;
												double lon2 = aao.hpXYZ[(i * 3) + 3] / 10000000.0;
												double lat2 = aao.hpXYZ[(i * 3) + 4] / 10000000.0;
												tmpDistance += calculateDistance(lat1, lon1, lat2, lon2);
												double radius;
												// segment i walked backwards ends at point i; point 0 has no interior value
												if (i == 0) {
												} else {
													tmpHeading = aao.headings[i - 1];
													// normalize heading
													if ((Math.abs((tmpHeading + 360) - prevHeading)) < Math.abs(tmpHeading - prevHeading)) {
														tmpHeading += 360;
													} 
													radius = curvatureFactor * (1000000 / (double)aao.curvatures[i - 1]);
													configPanel.radiusSeries.add(tmpDistance, radius);
													configPanel.headingSeries.add(tmpDistance, tmpHeading);
													// z of point i, the point this backward segment ends
													// on.
													configPanel.absoluteHeightSeries.add(tmpDistance, aao.hpXYZ[i * 3 + 2] / 100.0);
													prevHeading = tmpHeading;
												}
											}
										}
										// and of course, the last point
										if (rs.drivingFromRefNode) {
											// The exit end uses the entry at the opposite node.
											// Unlike the start, there is no fallback to the other
											// node's values here.
											if (nRCurvHeadings != null) {
												// normalize heading (compared to previous heading (normalized), shift +360)
												tmpHeading = nRCurvHeadings[1]; // heading
												if ((Math.abs((tmpHeading + 360) - prevHeading)) < Math.abs(tmpHeading - prevHeading)) {
													tmpHeading += 360;
												} 
												prevHeading = tmpHeading;
												double nRRadius = curvatureFactor * (1000000 / (double)nRCurvHeadings[0]);
												configPanel.radiusSeries.add(tmpDistance, nRRadius);
												configPanel.headingSeries.add(tmpDistance, tmpHeading);
											}
										} else {
											if (rCurvHeadings != null) {
												// normalize heading (compared to previous heading (normalized), shift +360)
												tmpHeading = rCurvHeadings[1]; // heading
												if ((Math.abs((tmpHeading + 360) - prevHeading)) < Math.abs(tmpHeading - prevHeading)) {
													tmpHeading += 360;
												} 
												prevHeading = tmpHeading;
												double rRadius = curvatureFactor * (1000000 / (double)rCurvHeadings[0]);
												configPanel.radiusSeries.add(tmpDistance, rRadius);
												configPanel.headingSeries.add(tmpDistance, tmpHeading);
										   }
									    }
										// and add the last absolute height as well
										configPanel.absoluteHeightSeries.add(tmpDistance, aao.hpXYZ[rs.drivingFromRefNode ? aao.hpXYZ.length - 1 : 2] / 100.0);
							        }
								  }
							}
						}
				   } catch (Exception e) { e.printStackTrace(); }
			   }
		}
   }
    
    // Look for link id in the array and return the values at the next two positions
    private int[] parseValues(int [] nodeLinkCurvatureHeadings) {
    	// entries contain three numbers for one specific link on the node; a node without entries has no array
    	for (int i = 0; nodeLinkCurvatureHeadings != null && i + 2 < nodeLinkCurvatureHeadings.length; i += 3) {
    		// The first matching triple wins. A null array, an array with no matching link, or a
    		// trailing partial triple all lead to null.
    		if (model.isLinkOnRoute(nodeLinkCurvatureHeadings[i]) != null) {
    			return new int[] {nodeLinkCurvatureHeadings[i + 1], nodeLinkCurvatureHeadings[i + 2]};
    		}
    	}
    	return null;
    }
    

    /**
     * Takes latitude before longitude and passes both straight on. Callers supply values already
     * divided by 10^7.
     */
    private static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
	  return DistanceUtils.getGeographicDistanceInMeterWGS(lat1, lon1, lat2, lon2);
	}

	/**
	 * Only stores the route. The chart series are rebuilt only when showOnlyOnRoute(true) is
	 * called again.
	 */
	public void routeCalculated(RouteSegment[] routeSegments) throws Exception {
         model.route = routeSegments;
		
	}

	/**
	 * Guidance events are received but ignored.
	 */
	public void showGuidance(RouteSegment[] routeSegments,
			int guidanceRouteSegmentIndex, GuidanceInfo guidanceInfo)
			throws Exception {
	}

	/**
	 * Nothing to undo, since showGuidance shows nothing.
	 */
	public void hideGuidance(GuidanceInfo guidanceInfo) {
	}
    
}
