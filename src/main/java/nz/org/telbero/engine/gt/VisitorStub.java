/*
 * Implements both the GeoTools FilterVisitor and ExpressionVisitor with methods that do nothing
 * except return null, and each one ignores its extra-data argument. No method descends into child
 * filters or operand expressions, so any walk stops at the node it is handed. A subclass can
 * override just the visits it needs and inherit a null result for the rest, but it must call
 * accept on children itself wherever it wants recursion.
 */
package nz.org.telbero.engine.gt;

import org.geotools.api.filter.And;
import org.geotools.api.filter.ExcludeFilter;
import org.geotools.api.filter.FilterVisitor;
import org.geotools.api.filter.Id;
import org.geotools.api.filter.IncludeFilter;
import org.geotools.api.filter.Not;
import org.geotools.api.filter.Or;
import org.geotools.api.filter.PropertyIsBetween;
import org.geotools.api.filter.PropertyIsEqualTo;
import org.geotools.api.filter.PropertyIsGreaterThan;
import org.geotools.api.filter.PropertyIsGreaterThanOrEqualTo;
import org.geotools.api.filter.PropertyIsLessThan;
import org.geotools.api.filter.PropertyIsLessThanOrEqualTo;
import org.geotools.api.filter.PropertyIsLike;
import org.geotools.api.filter.PropertyIsNil;
import org.geotools.api.filter.PropertyIsNotEqualTo;
import org.geotools.api.filter.PropertyIsNull;
import org.geotools.api.filter.expression.Add;
import org.geotools.api.filter.expression.Divide;
import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.Function;
import org.geotools.api.filter.expression.Literal;
import org.geotools.api.filter.expression.Multiply;
import org.geotools.api.filter.expression.NilExpression;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.api.filter.expression.Subtract;
import org.geotools.api.filter.spatial.BBOX;
import org.geotools.api.filter.spatial.Beyond;
import org.geotools.api.filter.spatial.Contains;
import org.geotools.api.filter.spatial.Crosses;
import org.geotools.api.filter.spatial.DWithin;
import org.geotools.api.filter.spatial.Disjoint;
import org.geotools.api.filter.spatial.Equals;
import org.geotools.api.filter.spatial.Intersects;
import org.geotools.api.filter.spatial.Overlaps;
import org.geotools.api.filter.spatial.Touches;
import org.geotools.api.filter.spatial.Within;
import org.geotools.api.filter.temporal.After;
import org.geotools.api.filter.temporal.AnyInteracts;
import org.geotools.api.filter.temporal.Before;
import org.geotools.api.filter.temporal.Begins;
import org.geotools.api.filter.temporal.BegunBy;
import org.geotools.api.filter.temporal.During;
import org.geotools.api.filter.temporal.EndedBy;
import org.geotools.api.filter.temporal.Ends;
import org.geotools.api.filter.temporal.Meets;
import org.geotools.api.filter.temporal.MetBy;
import org.geotools.api.filter.temporal.OverlappedBy;
import org.geotools.api.filter.temporal.TContains;
import org.geotools.api.filter.temporal.TEquals;
import org.geotools.api.filter.temporal.TOverlaps;

/** A visitor stub that returns null for every filter and expression */
public class VisitorStub implements ExpressionVisitor, FilterVisitor {

    /**
     * Called when a null filter is visited; like every visit here it returns null.
     */
    @Override
    public Object visitNullFilter(Object o) {
        return null;
    }

    /** ExcludeFilter - noop */
    @Override
    public Object visit(ExcludeFilter filter, Object o) {
        return null;
    }

    /** IncludeFilter - will always return null */
    @Override
    public Object visit(IncludeFilter filter, Object o) {
        return null;
    }

    /**
     * Children of the And are not visited, so a subclass that walks logic trees must override And,
     * Or and Not itself.
     */
    @Override
    public Object visit(And filter, Object o) {
        return null;
    }

    /**
     * The identifiers held by an Id filter are not read.
     */
    @Override
    public Object visit(Id filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Not filter, Object o) {
        // The wrapped filter is left unvisited.
        return null;
    }

    @Override
    public Object visit(Or filter, Object o) {
        // As with And, the children of an Or are skipped.
        return null;
    }

    @Override
    public Object visit(PropertyIsBetween filter, Object o) {
        return null; //TODO do we want to allow between - could treat as "a > blah AND a < blah"?
    }

    @Override
    public Object visit(PropertyIsEqualTo filter, Object o) {
        // The comparison visits from here on touch neither operand, so property names inside them
        // are never reached.
        return null;
    }

    @Override
    public Object visit(PropertyIsNotEqualTo filter, Object o) {
        return null;
    }

    @Override
    public Object visit(PropertyIsGreaterThan filter, Object o) {
        return null;
    }

    @Override
    public Object visit(PropertyIsGreaterThanOrEqualTo filter, Object o) {
        return null;
    }

    @Override
    public Object visit(PropertyIsLessThan filter, Object o) {
        return null;
    }

    @Override
    public Object visit(PropertyIsLessThanOrEqualTo filter, Object o) {
        return null;
    }

    @Override
    public Object visit(PropertyIsLike filter, Object o) {
        // The pattern and the tested expression of a like filter are both ignored.
        return null;
    }

    @Override
    public Object visit(PropertyIsNull filter, Object o) {
        // Null and nil tests ignore the expression they test.
        return null;
    }

    @Override
    public Object visit(PropertyIsNil filter, Object o) {
        return null;
    }

    @Override
    public Object visit(BBOX filter, Object o) {
        // The spatial operators, from BBOX through Within, return null without visiting their
        // geometry operands.
        return null;
    }

    @Override
    public Object visit(Beyond filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Contains filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Crosses filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Disjoint filter, Object o) {
        return null;
    }

    @Override
    public Object visit(DWithin filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Equals filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Intersects filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Overlaps filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Touches filter, Object o) {
        return null;
    }

    @Override
    public Object visit(Within filter, Object o) {
        return null;
    }

    @Override
    public Object visit(After after, Object o) {
        // The temporal operators, from After through TOverlaps, likewise return null without
        // looking at either operand.
        return null;
    }

    @Override
    public Object visit(AnyInteracts anyInteracts, Object o) {
        return null;
    }

    @Override
    public Object visit(Before before, Object o) {
        return null;
    }

    @Override
    public Object visit(Begins begins, Object o) {
        return null;
    }

    @Override
    public Object visit(BegunBy begunBy, Object o) {
        return null;
    }

    @Override
    public Object visit(During during, Object o) {
        return null;
    }

    @Override
    public Object visit(EndedBy endedBy, Object o) {
        return null;
    }

    @Override
    public Object visit(Ends ends, Object o) {
        return null;
    }

    @Override
    public Object visit(Meets meets, Object o) {
        return null;
    }

    @Override
    public Object visit(MetBy metBy, Object o) {
        return null;
    }

    @Override
    public Object visit(OverlappedBy overlappedBy, Object o) {
        return null;
    }

    @Override
    public Object visit(TContains contains, Object o) {
        return null;
    }

    @Override
    public Object visit(TEquals equals, Object o) {
        return null;
    }

    @Override
    public Object visit(TOverlaps overlaps, Object o) {
        return null;
    }

    @Override
    public Object visit(NilExpression expression, Object o) {
        // The expression visits start here; a caller that uses the result of accept as a value or
        // type gets null and must allow for that.
        return null;
    }

    @Override
    public Object visit(Add expression, Object o) {
        // The arithmetic nodes, Add, Divide, Multiply and Subtract, return null without evaluating
        // either operand, so no value or type is ever combined.
        return null;
    }

    @Override
    public Object visit(Divide expression, Object o) {
        return null;
    }

    @Override
    public Object visit(Function expression, Object o) {
        // The function's parameters are not visited and its name is not looked up.
        return null;
    }

    @Override
    public Object visit(Literal expression, Object o) {
        // The literal's value is not read.
        return null;
    }

    @Override
    public Object visit(Multiply expression, Object o) {
        return null;
    }

    @Override
    public Object visit(PropertyName expression, Object o) {
        // The property name is not resolved against any feature or type.
        return null;
    }

    @Override
    public Object visit(Subtract expression, Object o) {
        // Last of the stubbed visits; both visitor interfaces are covered in full, so the class
        // can be used as a visitor without any override.
        return null;
    }

}
