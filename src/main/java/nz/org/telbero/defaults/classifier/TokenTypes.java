/*
 * Declares the classifier's token kinds, each with a matcher and a whitespace flag. tokens() hands
 * them to the Lexer with EOF as the end type and LF and CR_LF as line breaks. Space, tab, comments
 * and line endings are flagged as whitespace, and the remaining kinds are not.
 */
package nz.org.telbero.defaults.classifier;

import java.util.Arrays;
import java.util.regex.Pattern;

import nz.org.telbero.dsl.Lexer;
import nz.org.telbero.dsl.LexingMatcher;
import nz.org.telbero.dsl.TokenMatcher;
import nz.org.telbero.dsl.TokenType;

public enum TokenTypes implements TokenType {

  /**
   * One or more letters, digits, underscores or hyphens followed by a single colon; the lookahead
   * stops "a::b" from matching as identifier "a".
   */
  IDENTIFIER("([0-9a-zA-Z_\\-]+):(?!:)"),
  // followed by anything but another :
  
  QUOTED_IDENTIFIER(TokenMatcher.forQuotedString('"')), // any identifiers that are enclosed in '"' chars

  SPACE(' ', true), 

  TAB('\t', true),
  
  COMMENT(TokenMatcher.forLineComment("#"), true),
    
  CR_LF(TokenMatcher.forString("\r\n"), true),
  
  LF(TokenMatcher.forChar('\n'), true),
  
  EXPRESSION(TokenMatchers.TRAILING_EXPRESSION),
  
  EOF("$");

  TokenMatcher matcher;
  boolean whitespace;
  
  public static Lexer.Tokens<TokenTypes> tokens() {
    return new Lexer.Tokens<>(TokenTypes.class, 
        TokenTypes.EOF, 
        Arrays.asList(TokenTypes.LF, TokenTypes.CR_LF)
        );
  }
  
  TokenTypes(char literal, boolean isWhitespace) {
    this.whitespace = isWhitespace;
    this.matcher = TokenMatcher.forChar(literal);
  }
  
  TokenTypes(char literal) {
    this(literal, false);
  }
  
  TokenTypes(TokenMatcher matcher) {
    this.matcher = matcher;
    this.whitespace = false;
  }
  
  TokenTypes(TokenMatcher matcher, boolean whitespace) {
    this.matcher = matcher;
    this.whitespace = whitespace;
  }
     
  /**
   * The "^" prefix anchors the pattern at the match position; whitespace stays at its default of
   * false.
   */
  TokenTypes(String regex) {
    matcher = TokenMatcher.forPattern(Pattern.compile("^" + regex));
  }

  @Override
  public LexingMatcher matcher() {
    return LexingMatcher.wrap(matcher);
  }

  @Override
  public boolean isWhitespace() {
    return this.whitespace;
  }
  
}
