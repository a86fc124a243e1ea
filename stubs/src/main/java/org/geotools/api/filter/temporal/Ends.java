// Stands in for GeoTools: the temporal Ends operator.
package org.geotools.api.filter.temporal;

public interface Ends extends BinaryTemporalOperator {}
