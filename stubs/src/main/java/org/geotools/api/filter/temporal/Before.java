// Stands in for GeoTools: the temporal Before operator.
package org.geotools.api.filter.temporal;

public interface Before extends BinaryTemporalOperator {}
