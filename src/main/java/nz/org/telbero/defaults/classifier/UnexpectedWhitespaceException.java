/*
 * A parse failure for a token that should share a line with its anchor label but doesn't. It is
 * built only through notOnSameLine, whose Problem records the found token and then the anchor;
 * both are kept for getAnchor and getFound.
 */
package nz.org.telbero.defaults.classifier;

import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.problem.Problem;

public class UnexpectedWhitespaceException extends ParseException {

  public static UnexpectedWhitespaceException notOnSameLine(Token anchor, Token found) {
    return new UnexpectedWhitespaceException(Problem.error(nz.org.telbero.dsl.ProblemCodes.UNEXPECTED_WHITESPACE, found, anchor), anchor, found);
  }
  
  private final Token anchor;
  private final Token found;

  private UnexpectedWhitespaceException(Problem problem, Token anchor, Token found) {
    super(problem);
    this.anchor = anchor;
    this.found = found;
  }

  public Token getAnchor() {
    return anchor;
  }

  public Token getFound() {
    return found;
  }
}
