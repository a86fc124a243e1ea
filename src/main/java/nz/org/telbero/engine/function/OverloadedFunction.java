package nz.org.telbero.engine.function;

import java.util.List;

/**
 * A function with alternatives for other argument types. Calls go to the first alternative that
 * takes the types given.
 */
public interface OverloadedFunction {

    List<TelberoFunction> getAlternatives();
}
