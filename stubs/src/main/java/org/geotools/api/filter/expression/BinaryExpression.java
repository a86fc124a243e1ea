// Stands in for GeoTools: the arithmetic expressions on two operands.
package org.geotools.api.filter.expression;

public interface BinaryExpression extends Expression {
    Expression getExpression1();
    Expression getExpression2();
}
