package nz.org.telbero.engine.problem;

import lombok.Value;

/**
 * Stands for a thing that could not be made, such as a URI from bad text, so a problem can name
 * it.
 */
@Value(staticConstructor = "of")
public class ProblemPlaceholder {
    Class<?> type;
    String id;

    @Override
    public String toString() {
        return type.getSimpleName() + " '" + id + "'";
    }
}
