// Stands in for GeoTools: the schema of a layer's features, of which the project reads the geometry.
package org.geotools.api.feature.simple;

import org.geotools.api.feature.type.GeometryDescriptor;

public interface SimpleFeatureType {
    GeometryDescriptor getGeometryDescriptor();
}
