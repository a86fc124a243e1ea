package nz.org.telbero.defaults.classifier;

import nz.org.telbero.problem.ProblemCode;

/**
 * EMPTY_BODY is raised when there are no "when" blocks and no default. EMPTY_FILTER is raised when
 * a "when" has neither children nor a default.
 */
public enum ProblemCodes implements ProblemCode {

  PRE_NOT_STRUCT, 
  // A pre-function's argument types must be represented as a struct.
  
  BODY_NOT_STRUCT, 
  // A body's arguments must be represented as a struct.
  
  MISSING_ID,
  // Functions/metamodels must have a valid ID. 
  
  EMPTY_BODY, 
  
  EMPTY_FILTER, 
  // a filter shouldn't be empty
  
  RETURN_TYPE_MISMATCH, 
  // The return type of the function does not match the return type declared
  
  MIXED_TREE_RESULT_TYPES,
  // The results realized from the different filter branches do not have the same return type. 
  
  FUNCTION_AND_DEFAULT, 
  // If there's a singular "do", "default" isn't allowed.
  REDEFINITION,
  // An identifier was declared more than once.
  
}
