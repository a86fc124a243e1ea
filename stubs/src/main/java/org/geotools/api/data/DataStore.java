// Stands in for GeoTools: a store of feature layers, each named by a type name. The caller's data
// store implements it.
package org.geotools.api.data;

import java.io.IOException;

public interface DataStore {
    String[] getTypeNames() throws IOException;

    SimpleFeatureSource getFeatureSource(String typeName) throws IOException;

    /** Releases the store's open files or connections. */
    void dispose();
}
