// Stands in for GeoTools: the is-nil filter.
package org.geotools.api.filter;

import org.geotools.api.filter.expression.Expression;

public interface PropertyIsNil extends Filter {
    Expression getExpression();
    Object getNilReason();
}
