// Stand-in for the host map view's drawing step: the map view calls render on each element in order.
package com.velvorix.rdf_psf_lite.renderer;

public interface MDWorkflowElement {
	void render(MDContext context) throws Exception;
}
