// Stand-in for the host viewer's main component: the map view beside the plug-in windows (tabs),
// the right-click menu of the map view, the plug-ins by name and the message boxes.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

public class RDFViewerComponent extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Map map;
	private final java.util.Map<String, Plugin> plugins;
	private final MapComponent mapComponent;
	private final JTabbedPane pluginWindows = new JTabbedPane();
	private final JPopupMenu rightClickPopupMenu = new JPopupMenu();
	private int rightClickPopupMenuX, rightClickPopupMenuY;

	public RDFViewerComponent(Map map, java.util.Map<String, Plugin> plugins) {
		super(new BorderLayout());
		this.map = map;
		this.plugins = plugins;
		mapComponent = new MapComponent(map);
		mapComponent.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showRightClickPopupMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showRightClickPopupMenu(e);
			}
		});
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mapComponent, pluginWindows), BorderLayout.CENTER);
	}

	private void showRightClickPopupMenu(MouseEvent e) {
		if (e.isPopupTrigger()) {
			rightClickPopupMenuX = e.getX();
			rightClickPopupMenuY = e.getY();
			rightClickPopupMenu.show(mapComponent, e.getX(), e.getY());
		}
	}

	/** Calls init1 on every plug-in by its name, then init2 on every plug-in. */
	public void startPlugins() throws Exception {
		Properties userSessionState = new Properties();
		for (java.util.Map.Entry<String, Plugin> plugin : plugins.entrySet())
			plugin.getValue().init1(plugin.getKey(), null, userSessionState);
		for (Plugin plugin : plugins.values())
			plugin.init2(this);
	}

	public void shutdownPlugins() {
		for (Plugin plugin : plugins.values())
			plugin.shutdown();
	}

	public Plugin getPluginByName(String name) {
		return plugins.get(name);
	}

	public Map getMap() {
		return map;
	}

	public MapComponent getMapComponent() {
		return mapComponent;
	}

	/** Adds the panel as a tab named by the panel's name. */
	public void pluginWindowRegister(JPanel panel, String group) {
		pluginWindows.addTab(panel.getName(), null, panel, group);
	}

	public void pluginWindowShow(String name) {
		pluginWindows.setSelectedIndex(pluginWindows.indexOfTab(name));
	}

	public JPopupMenu getRightClickPopupMenu() {
		return rightClickPopupMenu;
	}

	/** Where the last right click in the map view was, in its pixels. */
	public int getRightClickPopupMenuX() {
		return rightClickPopupMenuX;
	}

	public int getRightClickPopupMenuY() {
		return rightClickPopupMenuY;
	}

	public void showErrorMessageBox(String text, Throwable e) {
		Logger.getLogger(getClass()).error(text, e);
		JOptionPane.showMessageDialog(this, e == null ? text : text + ":\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void showInfoMessageBox(String text) {
		JOptionPane.showMessageDialog(this, text, "Information", JOptionPane.INFORMATION_MESSAGE);
	}
}
