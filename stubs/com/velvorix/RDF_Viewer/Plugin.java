// Stand-in for the host viewer's plug-in interface: the viewer calls init1 on every plug-in, then
// init2 on every plug-in, and shutdown when it closes.
package com.velvorix.RDF_Viewer;

import java.util.Properties;

import org.w3c.dom.Element;

public interface Plugin {
	void init1(String name, Element config, Properties userSessionState) throws Exception;

	void init2(RDFViewerComponent mainComponent) throws Exception;

	void shutdown();
}
