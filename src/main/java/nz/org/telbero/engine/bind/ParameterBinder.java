package nz.org.telbero.engine.bind;

import nz.org.telbero.engine.Identified;

/**
 * Binds parameter values of some kind, kept by the engine by id.
 */
public interface ParameterBinder extends Identified {
}
