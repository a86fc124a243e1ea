package nz.org.telbero.engine.output;

import nz.org.telbero.engine.Identified;

/**
 * A format results can be written in, kept by the engine by id.
 */
public interface Format extends Identified {
}
