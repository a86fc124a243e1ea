// Stands in for GeoTools: the spatial Contains operator.
package org.geotools.api.filter.spatial;

public interface Contains extends BinarySpatialOperator {}
