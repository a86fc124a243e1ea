// Stands in for GeoTools: the temporal After operator.
package org.geotools.api.filter.temporal;

public interface After extends BinaryTemporalOperator {}
