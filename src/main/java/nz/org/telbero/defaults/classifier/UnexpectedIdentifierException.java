package nz.org.telbero.defaults.classifier;

import java.util.Arrays;

import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.problem.Problem;

public class UnexpectedIdentifierException extends ParseException {

  private Token token;
  private String[] expected;
  
  /**
   * The Problem holds the offending token and the accepted labels as a list, and marks that token
   * as the affected location.
   */
  public UnexpectedIdentifierException(Token got, String...expected) {
    super(Problem.error(nz.org.telbero.dsl.ProblemCodes.UNEXPECTED_IDENTIFIER, got, Arrays.asList(expected)).affecting(got));
    this.token = got;
    this.expected = expected;
  }

}
