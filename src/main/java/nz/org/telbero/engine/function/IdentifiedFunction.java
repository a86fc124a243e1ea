package nz.org.telbero.engine.function;

import nz.org.telbero.engine.Identified;

/**
 * A function a project knows by its id.
 */
public interface IdentifiedFunction extends TelberoFunction, Identified {
}
