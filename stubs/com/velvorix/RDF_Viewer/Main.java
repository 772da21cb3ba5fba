// Stand-in for the host viewer's start: it loads a map from an SQL script (the argument, by default
// the sample map) into an embedded H2 database under target/, starts the "RDF Display", "Router" and
// "ADAS" plug-ins as the viewer does, shows the window and shuts the plug-ins down when it closes.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.LinkedHashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;

public class Main {
	/** AUTO_SERVER lets another process read the database while the viewer runs. */
	public static final String DATABASE_URL = "jdbc:h2:./target/adas-map;MODE=Oracle;AUTO_SERVER=TRUE";

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Map map;
		try (Reader script = new FileReader(args.length > 0 ? args[0] : "stubs/sample-map.sql", StandardCharsets.UTF_8)) {
			map = Map.load(DriverManager.getConnection(DATABASE_URL), script);
		}
		java.util.Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
		plugins.put("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
		plugins.put("Router", new com.velvorix.router_gui.Controller());
		plugins.put("ADAS", new com.velvorix.ADAS.Controller());
		RDFViewerComponent viewer = new RDFViewerComponent(map, plugins);
		SwingUtilities.invokeAndWait(() -> {
			try {
				viewer.startPlugins();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			JFrame frame = new JFrame("RDF Viewer");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					viewer.shutdownPlugins();
				}
			});
			frame.setContentPane(viewer);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
