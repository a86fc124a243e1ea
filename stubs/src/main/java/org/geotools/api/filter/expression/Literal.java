// Stands in for GeoTools: a constant expression.
package org.geotools.api.filter.expression;

public interface Literal extends Expression {
    Object getValue();
}
