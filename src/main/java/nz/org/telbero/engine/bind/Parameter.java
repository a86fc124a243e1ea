package nz.org.telbero.engine.bind;

import lombok.Value;

/**
 * A parameter of a binding class: its name, the class of its values, and whether it takes many
 * values (a List field) or may be left out (an Optional field or one with a default).
 */
@Value
public class Parameter {
    String name;
    Class<?> type;
    boolean many;
    boolean optional;
}
