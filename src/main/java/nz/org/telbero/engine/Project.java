/*
 * Gives access to a project's engine, config, functions, types and SRID set. Its one default
 * method wraps a realization context in a new binding context.
 */
package nz.org.telbero.engine;

import nz.org.telbero.config.Config;
import nz.org.telbero.engine.bind.BindingContext;
import nz.org.telbero.engine.function.IdentifiedFunction;
import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.typeset.TypeSet;

/**
 * What a project's config sets up: its functions, types and coordinate systems.
 */
public interface Project {

    Engine getEngine();

    Config getConfig();

    IdentifiedCollection<IdentifiedFunction> getFunctionSet();

    TypeSet getTypeSet();

    SRIDSet getSridSet();

    default BindingContext newBindingContext(RealizationContext realizationContext) {
        return new BindingContext(realizationContext);
    }
}
