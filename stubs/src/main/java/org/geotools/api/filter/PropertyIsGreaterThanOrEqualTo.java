// Stands in for GeoTools: the PropertyIsGreaterThanOrEqualTo comparison.
package org.geotools.api.filter;

public interface PropertyIsGreaterThanOrEqualTo extends BinaryComparisonOperator {}
