// Stands in for GeoTools: the temporal During operator.
package org.geotools.api.filter.temporal;

public interface During extends BinaryTemporalOperator {}
