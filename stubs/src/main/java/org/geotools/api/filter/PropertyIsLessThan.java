// Stands in for GeoTools: the PropertyIsLessThan comparison.
package org.geotools.api.filter;

public interface PropertyIsLessThan extends BinaryComparisonOperator {}
