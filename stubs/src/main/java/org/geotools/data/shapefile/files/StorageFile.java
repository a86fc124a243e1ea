// Stands in for GeoTools: a file written through a temporary file beside it, then moved over it.
package org.geotools.data.shapefile.files;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/**
 * Creates the temporary file on the first getWriteChannel call; replaceOriginal then moves it over
 * the target.
 */
public class StorageFile {
    private final File target;
    private File temp;

    StorageFile(File target) {
        this.target = target;
    }

    public FileChannel getWriteChannel() throws IOException {
        if (temp == null) {
            temp = File.createTempFile(target.getName(), ".tmp", target.getParentFile());
        }
        return FileChannel.open(temp.toPath(), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    public void replaceOriginal() throws IOException {
        if (temp != null) {
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            temp = null;
        }
    }

    @Override
    public String toString() {
        return target.getPath();
    }
}
