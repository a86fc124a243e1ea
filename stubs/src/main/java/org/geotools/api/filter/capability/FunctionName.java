// Stands in for GeoTools: the description of a function: name, argument count, return.
package org.geotools.api.filter.capability;

import org.geotools.api.parameter.Parameter;

public interface FunctionName {
    String getName();
    int getArgumentCount();
    Parameter<?> getReturn();
}
