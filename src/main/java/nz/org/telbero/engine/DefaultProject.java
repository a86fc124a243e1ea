/*
 * Holds a project's engine and config, along with a function set, type set and SRID set that each
 * project gets new.
 */
package nz.org.telbero.engine;

import lombok.Getter;
import nz.org.telbero.config.Config;
import nz.org.telbero.engine.function.IdentifiedFunction;
import nz.org.telbero.engine.typeset.TypeSet;

/**
 * Lombok generates getters for every field.
 */
@Getter
public class DefaultProject implements Project {

    private final Engine engine;
    private final Config config;
    private final IdentifiedCollection<IdentifiedFunction> functionSet =
            new IdentifiedCollection.Base<>(IdentifiedFunction.class);
    private final TypeSet typeSet = new TypeSet();
    private final SRIDSet sridSet = new SRIDSet();

    public DefaultProject(Engine engine, Config config) {
        this.engine = engine;
        this.config = config;
    }
}
