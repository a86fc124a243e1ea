// Stands in for GeoTools: the PropertyIsLessThanOrEqualTo comparison.
package org.geotools.api.filter;

public interface PropertyIsLessThanOrEqualTo extends BinaryComparisonOperator {}
