// Stands in for GeoTools: the PropertyIsGreaterThan comparison.
package org.geotools.api.filter;

public interface PropertyIsGreaterThan extends BinaryComparisonOperator {}
