// Stands in for GeoTools: measures and writes the content of one shape record.
package org.geotools.data.shapefile.shp;

import java.nio.ByteBuffer;

public interface ShapeHandler {
    /** The record content length in bytes, the 4-byte shape type included, the record header not. */
    int getLength(Object geometry);

    void write(ByteBuffer buffer, Object geometry);
}
