// Stands in for GeoTools: an expression evaluated against an object.
package org.geotools.api.filter.expression;

import org.geotools.filter.Conversion;

public interface Expression {
    Object evaluate(Object object);
    default <T> T evaluate(Object object, Class<T> context) {
        return Conversion.convert(evaluate(object), context);
    }
    Object accept(ExpressionVisitor visitor, Object extraData);
}
