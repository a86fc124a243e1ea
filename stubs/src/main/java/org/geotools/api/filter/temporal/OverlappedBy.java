// Stands in for GeoTools: the temporal OverlappedBy operator.
package org.geotools.api.filter.temporal;

public interface OverlappedBy extends BinaryTemporalOperator {}
