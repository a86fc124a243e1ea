/*
 * A parse failure carrying a single Problem, such as REDEFINITION or FUNCTION_AND_DEFAULT.
 */
package nz.org.telbero.defaults.classifier;

import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.problem.Problem;

public class InvalidClassifierSyntaxException extends ParseException {

  public InvalidClassifierSyntaxException(Problem problem) {
    super(problem);    
  }

}
