// Stands in for GeoTools: the temporal EndedBy operator.
package org.geotools.api.filter.temporal;

public interface EndedBy extends BinaryTemporalOperator {}
