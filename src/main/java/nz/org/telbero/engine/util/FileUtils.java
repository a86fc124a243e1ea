/*
 * Filesystem helpers; removeDirectory deletes a whole tree.
 */
package nz.org.telbero.engine.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the directory and everything under it, deepest entries first.
     */
    public static void removeDirectory(Path directory) throws IOException {
        List<Path> entries;
        try (Stream<Path> walk = Files.walk(directory)) {
            // Reverse order puts a/b/c before a/b, so each directory is already empty when it is
            // deleted; the walk stream is closed before deleting begins.
            entries = walk.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path entry : entries) {
            Files.delete(entry);
        }
    }
}
