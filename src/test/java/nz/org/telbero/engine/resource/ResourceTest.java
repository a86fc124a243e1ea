/*
 * Tests resource loading. FileResource reads a local file by URI, DefaultResourceFactory loads
 * file URIs and refuses others, and StreamResource wraps an input stream. Failures come back as a
 * ResourceLoadingException carrying a Problem.
 */
package nz.org.telbero.engine.resource;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nz.org.telbero.problem.Problem;

class ResourceTest {

    @TempDir
    Path dir;

    @Test
    void loadsAReadableFile() throws Exception {
        Path file = Files.writeString(dir.resolve("a.ini"), "[project]\n");
        FileResource resource = FileResource.load(file.toUri());
        assertEquals("[project]\n", resource.getContentAsString());
        assertEquals(file.toUri(), resource.getLocation());
        // For a file resource, ensureLocal gives the file's own path.
        assertEquals(file, resource.ensureLocal(null, ".ini").get());
        assertEquals("[project]\n", new DefaultResourceFactory().load(file.toUri()).getContentAsString());
    }

    @Test
    void aMissingFileIsNotFound() {
        URI missing = dir.resolve("missing.ini").toUri();
        // A missing file fails at load, with code notFound and the URI as first argument.
        Problem problem = assertThrows(ResourceLoadingException.class, () -> FileResource.load(missing)).getProblem();
        assertEquals("notFound", problem.getCode().name());
        assertEquals(missing, problem.getArguments().get(0));
    }

    @Test
    void aNonFileUriIsRefused() {
        ResourceLoadingException e = assertThrows(ResourceLoadingException.class,
                () -> new DefaultResourceFactory().load(URI.create("http://example.org/a.ini")));
        // The message names the refused URI.
        assertEquals("http://example.org/a.ini is not a file resource", e.getProblem().getMessage());
    }

    @Test
    void aStreamResourceGivesItsStreamAndCopiesItLocally() throws Exception {
        URI location = URI.create("http://example.org/data.csv");
        StreamResource resource = new StreamResource(location,
                new ByteArrayInputStream("a,b".getBytes(StandardCharsets.UTF_8)));
        // The stream's content is written to a local file ending in the given suffix.
        Path local = resource.ensureLocal(null, ".csv").get();
        assertTrue(local.toString().endsWith(".csv"));
        assertEquals("a,b", Files.readString(local));
        // The location stays the given URI after the local copy.
        assertEquals(location, resource.getLocation());
    }
}
