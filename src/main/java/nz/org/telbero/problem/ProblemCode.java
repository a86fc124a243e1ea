package nz.org.telbero.problem;

/**
 * Identifies a kind of problem. Enums implement it through their own name().
 */
public interface ProblemCode {
    String name();
}
