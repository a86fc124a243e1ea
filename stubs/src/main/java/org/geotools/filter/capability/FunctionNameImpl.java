// Stands in for GeoTools: a function description by name and argument count, with no declared return.
package org.geotools.filter.capability;

import org.geotools.api.filter.capability.FunctionName;
import org.geotools.api.parameter.Parameter;

public class FunctionNameImpl implements FunctionName {
    private final String name;
    private final int argumentCount;

    public FunctionNameImpl(String name, int argumentCount) {
        this.name = name;
        this.argumentCount = argumentCount;
    }

    public String getName() { return name; }
    public int getArgumentCount() { return argumentCount; }
    public Parameter<?> getReturn() { return null; }
}
