// Stands in for GeoTools: the files that make up a shapefile, each with its extension.
package org.geotools.data.shapefile.files;

public enum ShpFileType {
    SHP("shp"), SHX("shx"), DBF("dbf"), PRJ("prj"), CPG("cpg");

    public final String extension;

    ShpFileType(String extension) {
        this.extension = extension;
    }
}
