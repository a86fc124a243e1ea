// Stands in for GeoTools: the spatial operators on two geometry expressions.
package org.geotools.api.filter.spatial;

import org.geotools.api.filter.MultiValuedFilter;
import org.geotools.api.filter.expression.Expression;

public interface BinarySpatialOperator extends MultiValuedFilter {
    Expression getExpression1();
    Expression getExpression2();
}
