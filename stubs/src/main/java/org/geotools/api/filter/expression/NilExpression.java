// Stands in for GeoTools: the expression that stands for no value.
package org.geotools.api.filter.expression;

public interface NilExpression extends Expression {}
