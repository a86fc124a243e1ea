// Stands in for GeoTools: the spatial Beyond operator.
package org.geotools.api.filter.spatial;

public interface Beyond extends DistanceBufferOperator {}
