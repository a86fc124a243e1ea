package nz.org.telbero.engine.function;

import nz.org.telbero.engine.Identified;

/**
 * A way of writing functions, which the engine keeps by id.
 */
public interface FunctionFramework extends Identified {
}
