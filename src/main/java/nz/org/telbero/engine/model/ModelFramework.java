package nz.org.telbero.engine.model;

import nz.org.telbero.engine.Identified;

/**
 * A way of writing models, which the engine keeps by id.
 */
public interface ModelFramework extends Identified {
}
