// Stand-in for the host router's guidance information; the stand-in router gives no guidance.
package com.velvorix.rdf_psf_lite.router;

public class GuidanceInfo {
}
