// Stands in for GeoTools: the spatial BBOX operator.
package org.geotools.api.filter.spatial;

public interface BBOX extends BinarySpatialOperator {}
