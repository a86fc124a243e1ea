// Stands in for GeoTools: the And filter.
package org.geotools.api.filter;

public interface And extends BinaryLogicOperator {}
