// Stands in for GeoTools: the spatial Crosses operator.
package org.geotools.api.filter.spatial;

public interface Crosses extends BinarySpatialOperator {}
