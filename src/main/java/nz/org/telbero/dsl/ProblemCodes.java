package nz.org.telbero.dsl;

import nz.org.telbero.problem.ProblemCode;

public enum ProblemCodes implements ProblemCode {
    // args: the character, its location
    UNEXPECTED_CHARACTER,
    // args: the token found, the token types expected
    UNEXPECTED_TOKEN,
    // args: the identifier token found, the labels expected
    UNEXPECTED_IDENTIFIER,
    // args: the token found, the token it had to share a line with
    UNEXPECTED_WHITESPACE,
}
