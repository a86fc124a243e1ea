// Stands in for GeoTools: the expressions the factory builds.
package org.geotools.filter;

import java.util.Map;
import org.geotools.api.filter.expression.*;
import org.geotools.filter.capability.FunctionNameImpl;

// Built by FilterFactoryImpl through Node.of: a property's part is its name, an arithmetic
// expression's parts are its two operands.
public final class Expressions {
    private Expressions() {}

    static final class Property extends Node implements PropertyName {
        public String getPropertyName() { return (String) parts[0]; }
        public Object evaluate(Object object) { return object instanceof Map<?, ?> m ? m.get(parts[0]) : null; }
        public Object accept(ExpressionVisitor v, Object x) { return v.visit(this, x); }
    }

    abstract static class Arithmetic extends Node implements BinaryExpression {
        abstract double apply(double a, double b);
        public Expression getExpression1() { return expression(0); }
        public Expression getExpression2() { return expression(1); }
        public Object evaluate(Object object) {
            Double a = expression(0).evaluate(object, Double.class), b = expression(1).evaluate(object, Double.class);
            return a == null || b == null ? null : apply(a, b);
        }
    }

    static final class AddImpl extends Arithmetic implements Add {
        double apply(double a, double b) { return a + b; }
        public Object accept(ExpressionVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class SubtractImpl extends Arithmetic implements Subtract {
        double apply(double a, double b) { return a - b; }
        public Object accept(ExpressionVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class MultiplyImpl extends Arithmetic implements Multiply {
        double apply(double a, double b) { return a * b; }
        public Object accept(ExpressionVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class DivideImpl extends Arithmetic implements Divide {
        double apply(double a, double b) { return a / b; }
        public Object accept(ExpressionVisitor v, Object x) { return v.visit(this, x); }
    }

    // A function no provider is registered for: it keeps its name and parameters so it can be
    // visited and rebuilt, but cannot be evaluated.
    static final class UnknownFunction extends FunctionExpressionImpl {
        UnknownFunction(String name, int argumentCount) { super(new FunctionNameImpl(name, argumentCount)); }
        public Object evaluate(Object object) { throw new UnsupportedOperationException("Unknown function: " + getName()); }
    }
}
