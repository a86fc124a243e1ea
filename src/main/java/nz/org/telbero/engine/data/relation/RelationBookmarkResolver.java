package nz.org.telbero.engine.data.relation;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import nz.org.telbero.engine.Engine;
import nz.org.telbero.engine.Project;
import nz.org.telbero.engine.bind.JavaParameterSet;
import nz.org.telbero.engine.data.BookmarkResolver;
import nz.org.telbero.engine.relation.Relation;
import nz.org.telbero.engine.resource.UriHelper;
import nz.org.telbero.problem.ResultOrProblems;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.referencing.CRS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves a bookmark, with parameters bound to a BP, into a relation.
 */
public abstract class RelationBookmarkResolver<BP extends RelationBookmarkParams> implements BookmarkResolver {

    private static final Logger log = LoggerFactory.getLogger(RelationBookmarkResolver.class);

    protected final Engine engine;

    protected RelationBookmarkResolver(Engine engine) {
        this.engine = engine;
    }

    /**
     * The relation for the bookmark at location in project, with its parameters already bound.
     */
    public ResultOrProblems<Relation> resolve(Project project, URI location, BP params) {
        params.project = project;
        params.location = location;
        return createRawRelationFromBookmark(params);
    }

    protected abstract ResultOrProblems<Relation> createRawRelationFromBookmark(BP params);

    protected abstract JavaParameterSet<BP> buildParameterSet();

    /**
     * The CRS in the .prj file beside a file: location with the same base name, e.g. roads.prj for
     * roads.shp; null when there is no such file or its WKT does not parse.
     */
    protected CoordinateReferenceSystem attemptPrjParse(URI location) {
        if (!UriHelper.isFile(location)) {
            return null;
        }
        Path path = Path.of(location);
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        Path prj = path.resolveSibling((dot == -1 ? name : name.substring(0, dot)) + ".prj");
        if (!Files.isRegularFile(prj)) {
            return null;
        }
        try {
            return CRS.parseWKT(Files.readString(prj));
        } catch (IOException | FactoryException e) {
            log.warn("Could not read a crs from {} - {}", prj, e.getMessage());
            return null;
        }
    }
}
