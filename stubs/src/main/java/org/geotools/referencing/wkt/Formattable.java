// Stands in for GeoTools: something that prints itself as WKT. Every stand-in CRS is one.
package org.geotools.referencing.wkt;

public interface Formattable {
    /** 0 prints one line; more puts each nested element on its own line, indented that much per level. */
    String toWKT(int indentation);
}
