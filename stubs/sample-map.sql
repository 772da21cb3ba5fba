-- Sample map of the viewer's start: a chain of functional-class-1 links (1001..1005) over a bend
-- and a hill, link 1003 without ADAS data, side links 1006 (class 3) and 1007 (class 2).
-- Tables and units: see map-schema.sql.
insert into rdf_link values (1001, 1, 2, 1);
insert into rdf_link values (1002, 2, 3, 1);
insert into rdf_link values (1003, 3, 4, 1);
insert into rdf_link values (1004, 4, 5, 1);
insert into rdf_link values (1005, 5, 6, 1);
insert into rdf_link values (1006, 3, 7, 3);
insert into rdf_link values (1007, 5, 8, 2);
insert into rdf_link_geometry values (1001, 0, 4800000, 1100000, 0), (1001, 1, 4800002, 1100081, 0), (1001, 2, 4800003, 1100161, 0), (1001, 3, 4800003, 1100242, 0), (1001, 4, 4800002, 1100323, 0), (1001, 5, 4800000, 1100403, 0);
insert into rdf_link_geometry values (1002, 0, 4800000, 1100403, 0), (1002, 1, 4800009, 1100508, 0), (1002, 2, 4800036, 1100605, 0), (1002, 3, 4800079, 1100688, 0), (1002, 4, 4800135, 1100752, 0), (1002, 5, 4800200, 1100793, 0), (1002, 6, 4800270, 1100806, 0);
insert into rdf_link_geometry values (1003, 0, 4800270, 1100806, 0), (1003, 1, 4800360, 1100804, 0), (1003, 2, 4800450, 1100806, 0);
insert into rdf_link_geometry values (1004, 0, 4800450, 1100806, 0), (1004, 1, 4800495, 1100807, 0), (1004, 2, 4800540, 1100809, 0), (1004, 3, 4800585, 1100813, 0), (1004, 4, 4800630, 1100818, 0), (1004, 5, 4800674, 1100825, 0), (1004, 6, 4800719, 1100833, 0);
insert into rdf_link_geometry values (1005, 0, 4800719, 1100833, 0), (1005, 1, 4800764, 1100849, 0), (1005, 2, 4800809, 1100880, 0), (1005, 3, 4800854, 1100922, 0), (1005, 4, 4800899, 1100974, 0), (1005, 5, 4800944, 1101035, 0);
insert into rdf_link_geometry values (1006, 0, 4800270, 1100806, 0), (1006, 1, 4800278, 1100695, 0), (1006, 2, 4800281, 1100583, 0), (1006, 3, 4800279, 1100470, 0);
insert into rdf_link_geometry values (1007, 0, 4800719, 1100833, 0), (1007, 1, 4800718, 1100934, 0), (1007, 2, 4800715, 1101035, 0), (1007, 3, 4800709, 1101136, 0), (1007, 4, 4800701, 1101236, 0);
insert into adas_link_geometry values (1001, 0, 480000000, 110000000, 52000, 0, NULL, NULL, 286, NULL),
  (1001, 1, 480000230, 110008064, 52030, 0, 88, -355, 286, 0),
  (1001, 2, 480000345, 110016128, 52060, 0, 89, -355, 286, 0),
  (1001, 3, 480000345, 110024192, 52090, 0, 91, -355, 286, 0),
  (1001, 4, 480000230, 110032256, 52120, 0, 92, -355, 286, 0),
  (1001, 5, 480000000, 110040320, 52150, 0, NULL, NULL, 286, NULL);
insert into adas_link_geometry values (1002, 0, 480000000, 110040320, 52150, 0, NULL, NULL, 307, NULL),
  (1002, 1, 480000919, 110050756, 52192, 0, 75, 3333, 300, 0),
  (1002, 2, 480003615, 110060481, 52233, 0, 60, 3333, 307, 0),
  (1002, 3, 480007902, 110068831, 52275, 0, 45, 3333, 307, 0),
  (1002, 4, 480013490, 110075239, 52317, 0, 30, 3333, 300, 0),
  (1002, 5, 480019997, 110079267, 52358, 0, 15, 3333, 307, 0),
  (1002, 6, 480026980, 110080641, 52400, 0, NULL, NULL, 307, NULL);
insert into adas_link_geometry values (1004, 0, 480044966, 110080641, 52600, 0, NULL, NULL, 3433, NULL),
  (1004, 1, 480049463, 110080716, 52900, 0, 1, -444, 4571, 0),
  (1004, 2, 480053959, 110080940, 53300, 0, 3, -443, 5702, 0),
  (1004, 3, 480058456, 110081313, 53800, 0, 4, -441, 4560, 1),
  (1004, 4, 480062953, 110081836, 54200, 0, 5, -439, 2848, 1),
  (1004, 5, 480067449, 110082508, 54450, 0, 6, -436, 569, 0),
  (1004, 6, 480071946, 110083329, 54500, 0, NULL, NULL, 569, NULL);
insert into adas_link_geometry values (1005, 0, 480071946, 110083329, 54500, 0, NULL, NULL, -1117, NULL),
  (1005, 1, 480076442, 110084864, 54400, 0, 19, -3938, -4151, 1),
  (1005, 2, 480080939, 110087983, 54000, 0, 29, -2263, -4831, 0),
  (1005, 3, 480085436, 110092232, 53500, 0, 35, -1553, -4521, 0),
  (1005, 4, 480089932, 110097436, 53000, 0, 40, -1138, -2553, 0),
  (1005, 5, 480094429, 110103489, 52700, 0, NULL, NULL, -2553, NULL);
insert into adas_link_geometry values (1006, 0, 480026980, 110080641, 52400, 0, NULL, NULL, -226, NULL),
  (1006, 1, 480027759, 110069469, 52367, 0, 274, 765, -234, 0),
  (1006, 2, 480028058, 110058269, 52333, 0, 270, 765, -226, 0),
  (1006, 3, 480027879, 110047041, 52300, 0, NULL, NULL, -226, NULL);
insert into adas_link_geometry values (1007, 0, 480071946, 110083329, 54500, 0, NULL, NULL, -761, NULL),
  (1007, 1, 480071833, 110093443, 54400, 0, 92, -442, -762, 0),
  (1007, 2, 480071495, 110103534, 54300, 0, 94, -442, -762, 0),
  (1007, 3, 480070933, 110113603, 54200, 0, 96, -442, -761, 0),
  (1007, 4, 480070147, 110123649, 54100, 0, NULL, NULL, -761, NULL);
insert into adas_node values (1, 480000000, 110000000, 52000, 0);
insert into adas_node values (2, 480000000, 110040320, 52150, 0);
insert into adas_node values (3, 480026980, 110080641, 52400, 0);
insert into adas_node values (4, 480044966, 110080641, 52600, 0);
insert into adas_node values (5, 480071946, 110083329, 54500, 0);
insert into adas_node values (6, 480094429, 110103489, 52700, 0);
insert into adas_node values (7, 480027879, 110047041, 52300, 0);
insert into adas_node values (8, 480070147, 110123649, 54100, 0);
insert into adas_node_curvature values (1, 1001, -355, 88);
insert into adas_node_curvature values (2, 1001, -355, 92);
insert into adas_node_curvature values (2, 1002, 3333, 82);
insert into adas_node_curvature values (3, 1002, 3333, 8);
insert into adas_node_curvature values (3, 1003, -400, 359);
insert into adas_node_curvature values (3, 1006, 765, 276);
insert into adas_node_curvature values (4, 1003, -400, 1);
insert into adas_node_curvature values (4, 1004, -444, 1);
insert into adas_node_curvature values (5, 1004, -436, 7);
insert into adas_node_curvature values (5, 1005, -3938, 13);
insert into adas_node_curvature values (5, 1007, -442, 91);
insert into adas_node_curvature values (6, 1005, -1138, 42);
insert into adas_node_curvature values (7, 1006, 765, 269);
insert into adas_node_curvature values (8, 1007, -442, 97);
insert into rdf_link_height values (1001, 51850, 52000, 51925, 51850, 52000);
insert into rdf_link_height values (1004, 52450, 54350, 53529, 52450, 54350);
insert into rdf_link_height values (1005, 52550, 54350, 53533, 54350, 52550);
insert into rdf_link_height values (1007, 53950, 54350, 54150, 54350, 53950);
insert into link_spline values (1002, 0, 11.0040320, 48.0000000, 11.0062589, 48.0000000, 11.0080641, 48.0012079, 11.0080641, 48.0026980);
insert into link_spline values (1005, 0, 11.0083329, 48.0071946, 11.0084864, 48.0076442, 11.0087983, 48.0080939, 11.0092232, 48.0085436);
insert into link_spline values (1005, 1, 11.0092232, 48.0085436, 11.0097436, 48.0089932, 11.0101468, 48.0093529, 11.0103489, 48.0094429);
