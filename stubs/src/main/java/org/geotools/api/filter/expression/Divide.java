// Stands in for GeoTools: the Divide arithmetic expression.
package org.geotools.api.filter.expression;

public interface Divide extends BinaryExpression {}
