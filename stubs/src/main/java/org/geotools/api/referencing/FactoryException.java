// Stands in for GeoTools: a CRS or transform that cannot be made, e.g. from bad WKT.
package org.geotools.api.referencing;

public class FactoryException extends Exception {
    public FactoryException(String message) {
        super(message);
    }
}
