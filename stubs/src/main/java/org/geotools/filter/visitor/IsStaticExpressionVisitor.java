// Stands in for GeoTools: tells whether an expression is independent of the evaluated object.
package org.geotools.filter.visitor;

import org.geotools.api.filter.expression.*;

public class IsStaticExpressionVisitor implements ExpressionVisitor {
    public static final IsStaticExpressionVisitor VISITOR = new IsStaticExpressionVisitor();

    public Object visit(NilExpression expression, Object extraData) { return true; }
    public Object visit(Literal expression, Object extraData) { return true; }
    public Object visit(PropertyName expression, Object extraData) { return false; }
    public Object visit(Add expression, Object extraData) { return both(expression, extraData); }
    public Object visit(Subtract expression, Object extraData) { return both(expression, extraData); }
    public Object visit(Multiply expression, Object extraData) { return both(expression, extraData); }
    public Object visit(Divide expression, Object extraData) { return both(expression, extraData); }

    /**
     * Any function whose parameters are all static counts as static here, and so does one with no
     * parameters; GeoTools also answers false for a volatile function, whatever its parameters.
     */
    public Object visit(Function expression, Object extraData) {
        return expression.getParameters().stream().allMatch(p -> (Boolean) p.accept(this, extraData));
    }

    private Boolean both(BinaryExpression expression, Object extraData) {
        return (Boolean) expression.getExpression1().accept(this, extraData)
                && (Boolean) expression.getExpression2().accept(this, extraData);
    }
}
