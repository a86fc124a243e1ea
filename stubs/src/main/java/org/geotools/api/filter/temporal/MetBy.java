// Stands in for GeoTools: the temporal MetBy operator.
package org.geotools.api.filter.temporal;

public interface MetBy extends BinaryTemporalOperator {}
