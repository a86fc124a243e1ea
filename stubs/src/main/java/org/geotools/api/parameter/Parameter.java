// Stands in for GeoTools: a typed parameter, here the declared return of a function.
package org.geotools.api.parameter;

public interface Parameter<T> {
    Class<T> getType();
}
