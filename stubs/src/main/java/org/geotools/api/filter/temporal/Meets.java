// Stands in for GeoTools: the temporal Meets operator.
package org.geotools.api.filter.temporal;

public interface Meets extends BinaryTemporalOperator {}
