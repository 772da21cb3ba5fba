-- Schema of the map that the stand-in map (com.velvorix.rdf_psf_lite.Map) reads; a map script fills it.
-- Every point of a link is listed, seq_num 0 at its reference node. rdf_link_geometry holds lat/lon in
-- 1e-5 degrees; the ADAS tables hold lat/lon in 1e-7 degrees, heights in cm, headings in degrees
-- (north clockwise), curvatures in 1e-6 per metre (positive: left bend) and slopes in 1e-3 degrees.
-- Heading, curvature and vertical_flag (0 or 1) are read on interior points only; NULL is no value.
create table rdf_link (link_id number primary key, ref_node_id number, nonref_node_id number, functional_class number);
create table rdf_link_geometry (link_id number, seq_num number, lat number, lon number, zlevel number);
create table adas_link_geometry (link_id number, seq_num number, lat number, lon number, z_coord number, zlevel number,
  heading number, curvature number, slope number, vertical_flag number);
create table adas_node (node_id number primary key, lat number, lon number, z_coord number, zlevel number);
-- Curvature and heading at a node of each link that meets it.
create table adas_node_curvature (node_id number, link_id number, curvature number, heading number);
-- Terrain heights of a link in cm: lowest, highest, average, at the reference and non-reference node.
create table rdf_link_height (link_id number primary key, dtm_min_height number, dtm_max_height number,
  dtm_avg_height number, dtm_ref_z_coord number, dtm_nonref_z_coord number);
-- Cubic Bezier curves of a link, control points x (longitude) and y (latitude) in degrees.
create table link_spline (link_id number, curve_num number, x1 number, y1 number, x2 number, y2 number,
  x3 number, y3 number, x4 number, y4 number);
