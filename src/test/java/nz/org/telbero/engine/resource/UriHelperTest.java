/*
 * Tests UriHelper, which turns location strings into URIs resolved against a base such as a
 * project file. It encodes spaces, normalises dot segments and keeps directory slashes. Malformed
 * locations give problems rather than exceptions.
 */
package nz.org.telbero.engine.resource;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.problem.StandardCodes;

class UriHelperTest {

    @TempDir
    Path dir;

    @Test
    void resolvesLocations() {
        URI projectFile = dir.resolve("project.ini").toUri();
        assertEquals(URI.create("http://example.org/a%20b.csv"),
                UriHelper.uriFromLocation("http://example.org/a b.csv", projectFile).get());
        // A relative location resolves against the project file's directory.
        assertEquals(dir.resolve("data/a.csv").toUri(), UriHelper.uriFromLocation("data/a.csv", projectFile).get());
        assertEquals(dir.resolve("a.csv").toUri(), UriHelper.uriFromLocation("sub/../a.csv", dir.toUri()).get());
        // Resolving against an http base also encodes the space.
        assertEquals(URI.create("http://example.org/p/my%20data.csv"),
                UriHelper.uriFromLocation("my data.csv", URI.create("http://example.org/p/project.ini")).get());
    }

    @Test
    void keepsTheTrailingSlashOfADirectory() {
        assertEquals(dir.toUri() + "out/", UriHelper.uriFromLocation("out/", dir.toUri()).get().toString());
        // directoryUriFromLocation adds the slash when it is missing.
        assertEquals(dir.toUri() + "out/", UriHelper.directoryUriFromLocation("out", dir.toUri()).get().toString());
    }

    @Test
    void makesDotSlashLocationsRelative() {
        URI projectFile = dir.resolve("project.ini").toUri();
        assertEquals(dir.resolve("a.csv").toUri(),
                URI.create(UriHelper.makeRelativeToIfDotSlash("'./a.csv'", projectFile)));
        // Without ./ the text, quotes included, comes back unchanged.
        assertEquals("'a.csv'", UriHelper.makeRelativeToIfDotSlash("'a.csv'", projectFile));
    }

    @Test
    void aBadUriIsAProblem() {
        // ^ is not allowed in a URI, so parsing fails.
        ResultOrProblems<URI> result = UriHelper.uriFromLocation("http://example.org/a^b", dir.toUri());
        assertFalse(result.isPresent());
        assertEquals(StandardCodes.INVALID_BECAUSE, result.getProblems().get(0).getCode());
        // The parse exception is kept on the problem.
        assertNotNull(result.getProblems().get(0).getException());
    }
}
