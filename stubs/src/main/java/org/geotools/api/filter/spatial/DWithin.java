// Stands in for GeoTools: the spatial DWithin operator.
package org.geotools.api.filter.spatial;

public interface DWithin extends DistanceBufferOperator {}
