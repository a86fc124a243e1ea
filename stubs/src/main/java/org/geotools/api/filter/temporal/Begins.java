// Stands in for GeoTools: the temporal Begins operator.
package org.geotools.api.filter.temporal;

public interface Begins extends BinaryTemporalOperator {}
