// Stands in for GeoTools: the filter objects the factory builds.
package org.geotools.filter;

import java.util.List;
import org.geotools.api.filter.*;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.spatial.*;

// Built by FilterFactoryImpl through Node.of; each base reads its parts in the order given there.
public final class Filters {
    private Filters() {}

    abstract static class Logic extends Node implements BinaryLogicOperator {
        @SuppressWarnings("unchecked")
        public List<Filter> getChildren() { return (List<Filter>) parts[0]; }
    }

    static final class AndImpl extends Logic implements And {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class OrImpl extends Logic implements Or {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }

    static final class NotImpl extends Node implements Not {
        public Filter getFilter() { return (Filter) parts[0]; }
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }

    // Parts: expression1, expression2, matchCase, matchAction.
    abstract static class Compare extends Node implements BinaryComparisonOperator {
        public Expression getExpression1() { return expression(0); }
        public Expression getExpression2() { return expression(1); }
        public boolean isMatchingCase() { return (Boolean) parts[2]; }
        public MatchAction getMatchAction() { return (MatchAction) parts[3]; }
    }

    static final class EqualTo extends Compare implements PropertyIsEqualTo {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class NotEqualTo extends Compare implements PropertyIsNotEqualTo {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class GreaterThan extends Compare implements PropertyIsGreaterThan {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class GreaterOrEqual extends Compare implements PropertyIsGreaterThanOrEqualTo {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class LessThan extends Compare implements PropertyIsLessThan {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class LessOrEqual extends Compare implements PropertyIsLessThanOrEqualTo {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }

    // Parts: expression, lower, upper, matchAction.
    static final class Between extends Node implements PropertyIsBetween {
        public Expression getExpression() { return expression(0); }
        public Expression getLowerBoundary() { return expression(1); }
        public Expression getUpperBoundary() { return expression(2); }
        public MatchAction getMatchAction() { return (MatchAction) parts[3]; }
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }

    // Parts: expression, pattern, wildcard, singleChar, escape, matchCase, matchAction.
    static final class Like extends Node implements PropertyIsLike {
        public Expression getExpression() { return expression(0); }
        public String getLiteral() { return (String) parts[1]; }
        public String getWildCard() { return (String) parts[2]; }
        public String getSingleChar() { return (String) parts[3]; }
        public String getEscape() { return (String) parts[4]; }
        public boolean isMatchingCase() { return (Boolean) parts[5]; }
        public MatchAction getMatchAction() { return (MatchAction) parts[6]; }
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }

    static final class IsNull extends Node implements PropertyIsNull {
        public Expression getExpression() { return expression(0); }
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }

    static final class IsNil extends Node implements PropertyIsNil {
        public Expression getExpression() { return expression(0); }
        public Object getNilReason() { return parts[1]; }
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }

    // Parts: expression1, expression2, matchAction, then distance and units for Beyond and
    // DWithin. Public so that BBOXImpl, in another package, can extend it.
    public abstract static class Spatial extends Node implements BinarySpatialOperator {
        Spatial() {}
        protected Spatial(Expression e1, Expression e2, MatchAction matchAction) { super(e1, e2, matchAction); }
        public Expression getExpression1() { return expression(0); }
        public Expression getExpression2() { return expression(1); }
        public MatchAction getMatchAction() { return (MatchAction) parts[2]; }
    }

    abstract static class Distance extends Spatial implements DistanceBufferOperator {
        public double getDistance() { return (Double) parts[3]; }
        public String getDistanceUnits() { return (String) parts[4]; }
    }

    static final class BeyondImpl extends Distance implements Beyond {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class DWithinImpl extends Distance implements DWithin {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class ContainsImpl extends Spatial implements Contains {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class CrossesImpl extends Spatial implements Crosses {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class DisjointImpl extends Spatial implements Disjoint {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class EqualsImpl extends Spatial implements Equals {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class IntersectsImpl extends Spatial implements Intersects {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class OverlapsImpl extends Spatial implements Overlaps {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class TouchesImpl extends Spatial implements Touches {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
    static final class WithinImpl extends Spatial implements Within {
        public Object accept(FilterVisitor v, Object x) { return v.visit(this, x); }
    }
}
