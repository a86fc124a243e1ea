// Stands in for GeoTools: the spatial Disjoint operator.
package org.geotools.api.filter.spatial;

public interface Disjoint extends BinarySpatialOperator {}
