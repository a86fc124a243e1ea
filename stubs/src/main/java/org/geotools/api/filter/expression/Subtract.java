// Stands in for GeoTools: the Subtract arithmetic expression.
package org.geotools.api.filter.expression;

public interface Subtract extends BinaryExpression {}
