// Stands in for GeoTools: the description of a function: name and return.
package org.geotools.api.filter.capability;

import org.geotools.api.parameter.Parameter;

public interface FunctionName {
    String getName();
    Parameter<?> getReturn();
}
