/*
 * Lombok makes this immutable, with getters and value equality.
 */
package nz.org.telbero.engine.function;

import lombok.Value;
import nz.org.telbero.engine.types.Type;

@Value
public class FunctionArgument {
    String name;
    Type type;
}
