// Stands in for GeoTools: the spatial Touches operator.
package org.geotools.api.filter.spatial;

public interface Touches extends BinarySpatialOperator {}
