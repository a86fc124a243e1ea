// Stands in for GeoTools: the between filter.
package org.geotools.api.filter;

import org.geotools.api.filter.expression.Expression;

public interface PropertyIsBetween extends MultiValuedFilter {
    Expression getExpression();
    Expression getLowerBoundary();
    Expression getUpperBoundary();
}
