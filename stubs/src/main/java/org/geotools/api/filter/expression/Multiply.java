// Stands in for GeoTools: the Multiply arithmetic expression.
package org.geotools.api.filter.expression;

public interface Multiply extends BinaryExpression {}
