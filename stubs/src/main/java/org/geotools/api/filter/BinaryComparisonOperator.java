// Stands in for GeoTools: the six two-sided comparisons.
package org.geotools.api.filter;

import org.geotools.api.filter.expression.Expression;

public interface BinaryComparisonOperator extends MultiValuedFilter {
    Expression getExpression1();
    Expression getExpression2();
    boolean isMatchingCase();
}
