// Stands in for GeoTools: the spatial Overlaps operator.
package org.geotools.api.filter.spatial;

public interface Overlaps extends BinarySpatialOperator {}
