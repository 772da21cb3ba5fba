-- Test map on the equator, 0.001 degrees (111.19 m) between points. Links 1 (10 -> 11), 2 (12 -> 11)
-- and 3 (12 -> 13, no ADAS data) lie in a row, class 1; link 4 (11 -> 20, class 2) goes north.
insert into rdf_link values (1, 10, 11, 1), (2, 12, 11, 1), (3, 12, 13, 1), (4, 11, 20, 2);
insert into rdf_link_geometry values (1, 0, 0, 0, 0), (1, 1, 0, 300, 0), (2, 0, 0, 600, 0), (2, 1, 0, 300, 0),
  (3, 0, 0, 600, 1), (3, 1, 0, 750, 2), (3, 2, 0, 900, 3), (4, 0, 0, 300, 0), (4, 1, 200, 300, 0);
insert into adas_link_geometry values
  (1, 0, 0, 0, 10000, 0, NULL, NULL, 2862, NULL), (1, 1, 0, 10000, 12000, 1, 90, 2000, 0, 0),
  (1, 2, 0, 20000, 11000, 2, 60, -4000, -1000, 1), (1, 3, 0, 30000, 10500, 0, NULL, NULL, NULL, NULL),
  (2, 0, 0, 60000, 10200, 0, NULL, NULL, 500, NULL), (2, 1, 0, 50000, 10300, 3, 5, 1000, 600, 0),
  (2, 2, 0, 40000, 10400, 4, 355, 500, 700, 0), (2, 3, 0, 30000, 10500, 0, NULL, NULL, 800, NULL),
  (4, 0, 0, 30000, 10500, 0, NULL, NULL, 0, NULL), (4, 1, 10000, 30000, 20000, 0, 0, 0, 0, 0),
  (4, 2, 20000, 30000, 10000, 0, NULL, NULL, 0, NULL);
insert into adas_node values (10, 0, 0, 10000, 5), (11, 0, 30000, 10500, 6), (12, 0, 60000, 10200, 7),
  (20, 20000, 30000, 10000, 0);
insert into adas_node_curvature values (10, 1, 1000, 80), (11, 1, 1250, 350), (11, 2, -2000, 170), (11, 4, 0, 0),
  (12, 2, 2500, 5), (12, 3, 3000, 90);
insert into rdf_link_height values (1, 9500, 13000, 11000, 9800, 10400);
insert into link_spline values (1, 0, 0, 0, 0.001, 0.0005, 0.002, 0.0005, 0.003, 0);
