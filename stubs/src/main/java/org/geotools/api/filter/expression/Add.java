// Stands in for GeoTools: the Add arithmetic expression.
package org.geotools.api.filter.expression;

public interface Add extends BinaryExpression {}
