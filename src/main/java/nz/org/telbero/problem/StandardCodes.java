package nz.org.telbero.problem;

public enum StandardCodes implements ProblemCode {
    // args: the thing that is invalid, the reason
    INVALID_BECAUSE,
    // args: the type expected, the type given
    TYPE_MISMATCH,
    // args: the type that has no geometry member
    GEOMETRY_REQUIRED,
}
