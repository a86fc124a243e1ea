// Stands in for GeoTools: a function description by name, with no declared return; the argument count is not kept.
package org.geotools.filter.capability;

import org.geotools.api.filter.capability.FunctionName;
import org.geotools.api.parameter.Parameter;

public class FunctionNameImpl implements FunctionName {
    private final String name;

    public FunctionNameImpl(String name, int argumentCount) {
        this.name = name;
    }

    public String getName() { return name; }
    public Parameter<?> getReturn() { return null; }
}
