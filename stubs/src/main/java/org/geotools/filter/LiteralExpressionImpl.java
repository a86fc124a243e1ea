// Stands in for GeoTools: the literal expression the project's constants extend.
package org.geotools.filter;

import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.Literal;

public class LiteralExpressionImpl extends Node implements Literal {
    public LiteralExpressionImpl(Object value) {
        super(value);
    }

    public Object getValue() { return parts[0]; }
    public Object evaluate(Object object) { return parts[0]; }
    public Object accept(ExpressionVisitor visitor, Object extraData) { return visitor.visit(this, extraData); }

    @Override
    public String toString() { return String.valueOf(parts[0]); }
}
