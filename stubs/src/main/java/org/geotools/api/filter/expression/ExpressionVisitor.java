// Stands in for GeoTools: the expression visitor, with the visit methods the project implements.
package org.geotools.api.filter.expression;

public interface ExpressionVisitor {
    Object visit(NilExpression expression, Object extraData);
    Object visit(Add expression, Object extraData);
    Object visit(Divide expression, Object extraData);
    Object visit(Function expression, Object extraData);
    Object visit(Literal expression, Object extraData);
    Object visit(Multiply expression, Object extraData);
    Object visit(PropertyName expression, Object extraData);
    Object visit(Subtract expression, Object extraData);
}
