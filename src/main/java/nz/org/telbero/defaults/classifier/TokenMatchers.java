/*
 * Holds the custom matcher for trailing expression text.
 */
package nz.org.telbero.defaults.classifier;

import nz.org.telbero.dsl.Token;
import nz.org.telbero.dsl.TokenMatcher;

public class TokenMatchers {
      
  /**
   * Scans from position to a newline or '#', dropping a CR before the LF. The token keeps the raw
   * span with a trimmed value, e.g. "  a > 1  # note" gives "a > 1"; a blank remainder gives null.
   */
  public final static TokenMatcher TRAILING_EXPRESSION = (type, source, position) -> {
    int ptr;
    for (ptr=position; ptr < source.length(); ptr++) {
      char c = source.charAt(ptr);
      if (c == '\n' || c == '#')
        break;
    }
    
    // leave out the carriage return of a CRLF line ending.
    if (ptr > position && source.charAt(ptr - 1) == '\r')
      ptr--;
    
    String expressionPart = source.substring(position, ptr).trim();
    if (expressionPart.length() == 0)
      return null;
    
    return new Token(type, source, position, ptr, expressionPart);
  };
  
}
