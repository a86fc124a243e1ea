// Stands in for GeoTools: the spatial Within operator.
package org.geotools.api.filter.spatial;

public interface Within extends BinarySpatialOperator {}
