// Stands in for GeoTools: an expression naming a property of the evaluated object.
package org.geotools.api.filter.expression;

public interface PropertyName extends Expression {
    String getPropertyName();
}
