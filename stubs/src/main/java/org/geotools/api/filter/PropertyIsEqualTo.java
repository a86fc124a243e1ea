// Stands in for GeoTools: the PropertyIsEqualTo comparison.
package org.geotools.api.filter;

public interface PropertyIsEqualTo extends BinaryComparisonOperator {}
