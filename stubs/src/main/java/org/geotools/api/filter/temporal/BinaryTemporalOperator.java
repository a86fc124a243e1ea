// Stands in for GeoTools: the temporal operators on two expressions.
package org.geotools.api.filter.temporal;

import org.geotools.api.filter.Filter;
import org.geotools.api.filter.expression.Expression;

public interface BinaryTemporalOperator extends Filter {
    Expression getExpression1();
    Expression getExpression2();
}
