// Stands in for GeoTools: the filter factory interface, with the creation methods the project calls.
package org.geotools.api.filter;

import java.util.List;
import org.geotools.api.filter.MultiValuedFilter.MatchAction;
import org.geotools.api.filter.expression.*;
import org.geotools.api.filter.spatial.*;

/**
 * Declares a subset of the creation methods of GeoTools' FilterFactory, which also builds filters
 * this interface cannot, such as bbox, feature id and temporal filters; each method returns the
 * filter or expression type named in its signature.
 */
public interface FilterFactory {
    PropertyName property(String name);
    Literal literal(Object value);
    Function function(String name, Expression... args);
    Add add(Expression e1, Expression e2);
    Subtract subtract(Expression e1, Expression e2);
    Multiply multiply(Expression e1, Expression e2);
    Divide divide(Expression e1, Expression e2);
    And and(List<Filter> filters);
    Or or(List<Filter> filters);
    Not not(Filter filter);
    PropertyIsBetween between(Expression expr, Expression lower, Expression upper, MatchAction matchAction);
    PropertyIsEqualTo equal(Expression e1, Expression e2, boolean matchCase, MatchAction matchAction);
    PropertyIsNotEqualTo notEqual(Expression e1, Expression e2, boolean matchCase, MatchAction matchAction);
    PropertyIsGreaterThan greater(Expression e1, Expression e2, boolean matchCase, MatchAction matchAction);
    PropertyIsGreaterThanOrEqualTo greaterOrEqual(Expression e1, Expression e2, boolean matchCase, MatchAction matchAction);
    PropertyIsLessThan less(Expression e1, Expression e2, boolean matchCase, MatchAction matchAction);
    PropertyIsLessThanOrEqualTo lessOrEqual(Expression e1, Expression e2, boolean matchCase, MatchAction matchAction);
    PropertyIsLike like(Expression expr, String pattern, String wildcard, String singleChar, String escape,
            boolean matchCase, MatchAction matchAction);
    PropertyIsNull isNull(Expression expr);
    PropertyIsNil isNil(Expression expr, Object nilReason);
    Beyond beyond(Expression e1, Expression e2, double distance, String units, MatchAction matchAction);
    DWithin dwithin(Expression e1, Expression e2, double distance, String units, MatchAction matchAction);
    Contains contains(Expression e1, Expression e2, MatchAction matchAction);
    Crosses crosses(Expression e1, Expression e2, MatchAction matchAction);
    Disjoint disjoint(Expression e1, Expression e2, MatchAction matchAction);
    // The spatial Equals: without the case flag of the property equal above.
    Equals equal(Expression e1, Expression e2, MatchAction matchAction);
    Intersects intersects(Expression e1, Expression e2, MatchAction matchAction);
    Overlaps overlaps(Expression e1, Expression e2, MatchAction matchAction);
    Touches touches(Expression e1, Expression e2, MatchAction matchAction);
    Within within(Expression e1, Expression e2, MatchAction matchAction);
}
