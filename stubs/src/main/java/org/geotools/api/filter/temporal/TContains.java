// Stands in for GeoTools: the temporal TContains operator.
package org.geotools.api.filter.temporal;

public interface TContains extends BinaryTemporalOperator {}
