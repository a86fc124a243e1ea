// Stands in for GeoTools: a named function call with its parameters in order.
package org.geotools.api.filter.expression;

import java.util.List;
import org.geotools.api.filter.capability.FunctionName;

public interface Function extends Expression {
    String getName();
    List<Expression> getParameters();
    FunctionName getFunctionName();
}
