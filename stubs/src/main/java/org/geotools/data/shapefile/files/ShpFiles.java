// Stands in for GeoTools: the set of files sharing a shapefile's base name.
package org.geotools.data.shapefile.files;

import java.io.File;

public class ShpFiles {
    private final File directory;
    private final String baseName;

    public ShpFiles(File shpFile) {
        File file = shpFile.getAbsoluteFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        this.directory = file.getParentFile();
        this.baseName = dot > 0 ? name.substring(0, dot) : name;
    }

    public StorageFile getStorageFile(ShpFileType type) {
        return new StorageFile(new File(directory, baseName + "." + type.extension));
    }
}
