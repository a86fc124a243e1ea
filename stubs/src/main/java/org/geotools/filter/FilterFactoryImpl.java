// Stands in for GeoTools: the default filter factory, which the project's FilterFactory extends.
package org.geotools.filter;

import static org.geotools.filter.Node.of;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ServiceLoader;
import org.geotools.api.filter.*;
import org.geotools.api.filter.MultiValuedFilter.MatchAction;
import org.geotools.api.filter.expression.*;
import org.geotools.api.filter.spatial.*;
import org.geotools.filter.Expressions.*;
import org.geotools.filter.Filters.*;

/**
 * Builds each expression and filter by passing its arguments, in the order written here, to
 * Node.of with a new instance of the matching class from Expressions or Filters, whose getters
 * read the parts back by position, so changing an argument order here breaks those getters.
 * Literals instead wrap their value in LiteralExpressionImpl, and function() returns a registered
 * provider with that name, or an UnknownFunction that throws when evaluated.
 */
public class FilterFactoryImpl implements FilterFactory {
    public PropertyName property(String name) { return of(new Property(), name); }
    public Literal literal(Object value) { return new LiteralExpressionImpl(value); }
    public Literal literal(double value) { return literal((Object) value); }
    public Literal literal(float value) { return literal((Object) value); }
    public Literal literal(long value) { return literal((Object) value); }
    public Literal literal(int value) { return literal((Object) value); }

    // Looks the name up among the Function providers registered in META-INF/services, afresh on
    // each call; a provider takes the arguments through FunctionExpressionImpl.setParameters.
    public Function function(String name, Expression... args) {
        FunctionExpressionImpl function = new UnknownFunction(name, args.length);
        for (Function provider : ServiceLoader.load(Function.class)) {
            if (provider instanceof FunctionExpressionImpl f && name.equals(f.getName())) {
                function = f;
                break;
            }
        }
        function.setParameters(Arrays.asList(args));
        return function;
    }

    public Add add(Expression e1, Expression e2) { return of(new AddImpl(), e1, e2); }
    public Subtract subtract(Expression e1, Expression e2) { return of(new SubtractImpl(), e1, e2); }
    public Multiply multiply(Expression e1, Expression e2) { return of(new MultiplyImpl(), e1, e2); }
    public Divide divide(Expression e1, Expression e2) { return of(new DivideImpl(), e1, e2); }

    public And and(List<Filter> filters) { return of(new AndImpl(), new ArrayList<>(filters)); }
    public Or or(List<Filter> filters) { return of(new OrImpl(), new ArrayList<>(filters)); }
    public Not not(Filter filter) { return of(new NotImpl(), filter); }

    public PropertyIsBetween between(Expression expr, Expression lower, Expression upper, MatchAction m) {
        return of(new Between(), expr, lower, upper, m);
    }
    public PropertyIsEqualTo equal(Expression e1, Expression e2, boolean matchCase, MatchAction m) {
        return of(new EqualTo(), e1, e2, matchCase, m);
    }
    public PropertyIsNotEqualTo notEqual(Expression e1, Expression e2, boolean matchCase, MatchAction m) {
        return of(new NotEqualTo(), e1, e2, matchCase, m);
    }
    public PropertyIsGreaterThan greater(Expression e1, Expression e2, boolean matchCase, MatchAction m) {
        return of(new GreaterThan(), e1, e2, matchCase, m);
    }
    public PropertyIsGreaterThanOrEqualTo greaterOrEqual(Expression e1, Expression e2, boolean matchCase, MatchAction m) {
        return of(new GreaterOrEqual(), e1, e2, matchCase, m);
    }
    public PropertyIsLessThan less(Expression e1, Expression e2, boolean matchCase, MatchAction m) {
        return of(new LessThan(), e1, e2, matchCase, m);
    }
    public PropertyIsLessThanOrEqualTo lessOrEqual(Expression e1, Expression e2, boolean matchCase, MatchAction m) {
        return of(new LessOrEqual(), e1, e2, matchCase, m);
    }
    public PropertyIsLike like(Expression expr, String pattern, String wildcard, String singleChar, String escape,
            boolean matchCase, MatchAction m) {
        return of(new Like(), expr, pattern, wildcard, singleChar, escape, matchCase, m);
    }
    public PropertyIsNull isNull(Expression expr) { return of(new IsNull(), expr); }
    public PropertyIsNil isNil(Expression expr, Object nilReason) { return of(new IsNil(), expr, nilReason); }

    public Beyond beyond(Expression e1, Expression e2, double distance, String units, MatchAction m) {
        return of(new BeyondImpl(), e1, e2, m, distance, units);
    }
    public DWithin dwithin(Expression e1, Expression e2, double distance, String units, MatchAction m) {
        return of(new DWithinImpl(), e1, e2, m, distance, units);
    }
    public Contains contains(Expression e1, Expression e2, MatchAction m) { return of(new ContainsImpl(), e1, e2, m); }
    public Crosses crosses(Expression e1, Expression e2, MatchAction m) { return of(new CrossesImpl(), e1, e2, m); }
    public Disjoint disjoint(Expression e1, Expression e2, MatchAction m) { return of(new DisjointImpl(), e1, e2, m); }
    public Equals equal(Expression e1, Expression e2, MatchAction m) { return of(new EqualsImpl(), e1, e2, m); }
    public Intersects intersects(Expression e1, Expression e2, MatchAction m) { return of(new IntersectsImpl(), e1, e2, m); }
    public Overlaps overlaps(Expression e1, Expression e2, MatchAction m) { return of(new OverlapsImpl(), e1, e2, m); }
    public Touches touches(Expression e1, Expression e2, MatchAction m) { return of(new TouchesImpl(), e1, e2, m); }
    public Within within(Expression e1, Expression e2, MatchAction m) { return of(new WithinImpl(), e1, e2, m); }
}
