package nz.org.telbero.engine.data.relation;

import java.net.URI;
import java.util.Optional;

import lombok.Getter;
import nz.org.telbero.engine.Project;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

/**
 * The parameters a relation bookmark takes. A format's resolver binds a subclass of this with its
 * own parameters as further public fields.
 */
public class RelationBookmarkParams {

    public Optional<CoordinateReferenceSystem> crs = Optional.empty();

    public Optional<String> layer = Optional.empty();

    // Not public, so not bookmark parameters: RelationBookmarkResolver.resolve sets them.
    @Getter
    URI location;
    @Getter
    Project project;
}
