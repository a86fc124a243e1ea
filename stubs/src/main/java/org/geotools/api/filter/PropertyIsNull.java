// Stands in for GeoTools: the is-null filter.
package org.geotools.api.filter;

import org.geotools.api.filter.expression.Expression;

public interface PropertyIsNull extends Filter {
    Expression getExpression();
}
