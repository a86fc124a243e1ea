// Stands in for GeoTools: the spatial Intersects operator.
package org.geotools.api.filter.spatial;

public interface Intersects extends BinarySpatialOperator {}
