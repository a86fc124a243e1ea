// Stands in for GeoTools: the Or filter.
package org.geotools.api.filter;

public interface Or extends BinaryLogicOperator {}
