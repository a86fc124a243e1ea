// Stands in for GeoTools: the temporal BegunBy operator.
package org.geotools.api.filter.temporal;

public interface BegunBy extends BinaryTemporalOperator {}
