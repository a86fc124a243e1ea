// Stands in for GeoTools: a qualified name, of which the project reads the local part.
package org.geotools.api.feature.type;

public interface Name {
    String getLocalPart();
}
