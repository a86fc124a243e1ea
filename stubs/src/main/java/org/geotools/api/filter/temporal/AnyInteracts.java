// Stands in for GeoTools: the temporal AnyInteracts operator.
package org.geotools.api.filter.temporal;

public interface AnyInteracts extends BinaryTemporalOperator {}
