// Stands in for GeoTools: the temporal TOverlaps operator.
package org.geotools.api.filter.temporal;

public interface TOverlaps extends BinaryTemporalOperator {}
