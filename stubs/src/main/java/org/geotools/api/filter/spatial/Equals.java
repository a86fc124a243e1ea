// Stands in for GeoTools: the spatial Equals operator.
package org.geotools.api.filter.spatial;

public interface Equals extends BinarySpatialOperator {}
