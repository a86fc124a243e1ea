// Stands in for GeoTools: the temporal TEquals operator.
package org.geotools.api.filter.temporal;

public interface TEquals extends BinaryTemporalOperator {}
