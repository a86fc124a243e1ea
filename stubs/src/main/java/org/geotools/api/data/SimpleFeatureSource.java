// Stands in for GeoTools: one layer of a data store, of which the project reads the schema.
package org.geotools.api.data;

import org.geotools.api.feature.simple.SimpleFeatureType;

public interface SimpleFeatureSource {
    SimpleFeatureType getSchema();
}
