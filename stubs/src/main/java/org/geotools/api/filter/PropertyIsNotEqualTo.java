// Stands in for GeoTools: the PropertyIsNotEqualTo comparison.
package org.geotools.api.filter;

public interface PropertyIsNotEqualTo extends BinaryComparisonOperator {}
