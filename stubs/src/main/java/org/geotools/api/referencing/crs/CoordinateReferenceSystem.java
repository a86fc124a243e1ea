// Stands in for GeoTools: a coordinate reference system. The stand-in's are all WKT trees (WktCRS).
package org.geotools.api.referencing.crs;

public interface CoordinateReferenceSystem {
}
