/*
 * Parses indented classifier source into one FunctionDecl. parse builds a new Lexer and stores it
 * in the lexer field, which every private helper reads, so parse must run first and each call
 * replaces the field. parseFunctionDecl reads top-level "label:" identifiers and hands each to
 * parseMetadata, parseTypeDecl, parseExpression or parseTree. Nesting comes from moreIndented
 * comparisons: each recursive helper takes tokens while they are more indented than its anchor,
 * and leaves the first one that isn't for its caller.
 */
package nz.org.telbero.defaults.classifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import nz.org.telbero.defaults.classifier.AST.ExpressionDecl;
import nz.org.telbero.defaults.classifier.AST.Filter;
import nz.org.telbero.defaults.classifier.AST.FunctionDecl;
import nz.org.telbero.defaults.classifier.AST.Metadata;
import nz.org.telbero.defaults.classifier.AST.SimpleExpression;
import nz.org.telbero.defaults.classifier.AST.SimpleType;
import nz.org.telbero.defaults.classifier.AST.StructExpression;
import nz.org.telbero.defaults.classifier.AST.StructType;
import nz.org.telbero.defaults.classifier.AST.TypeDecl;
import nz.org.telbero.dsl.Lexer;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.problem.Problem;

public class ClassifierFunctionParser {

  /**
   * Maps the label before a colon to a kind; some kinds accept two spellings, e.g. "before" or
   * "pre". UNKNOWN has no label or alternate, so of only returns it as the fallback.
   */
  private static enum IDType { 
    ID("id"), 
    DESCRIPTION("description"), 
    CATEGORY("category"), 
    RETURN_TYPE("return-type"),
    ARGUMENT_TYPES("argument-types"),
    BEFORE("before", "pre"), 
    AFTER("after", "post"), 
    DEFAULT("default"), 
    DO("do", "function"), 
    WHEN("when", "filter"),
    UNKNOWN(null);   
    
    private final String label;
    private final String alternate;
    
    /**
     * A case-sensitive linear scan. The label must be non-null because equals is called on it.
     */
    static IDType of(String label) {
      for (IDType id : IDType.values()) {
        if (label.equals(id.label) || label.equals(id.alternate)) 
          return id;
      }
      return UNKNOWN;
    }
    
    IDType(String label) { 
      this.label = label;
      this.alternate = null;
    }
    
    IDType(String label, String alternate) {
      this.label = label;
      this.alternate = alternate;
    }
    
    /**
     * Text for error messages, e.g. "when or filter" for WHEN and plain "id" for ID.
     */
    String getLabels() {
      if (alternate != null)
        return String.format("%s or %s", label, alternate);
      return label;
    }
  }

  /**
   * Argument types used when no argument-types entry appears: an empty struct anchored on an EOF
   * token with an empty value.
   */
  private static final StructType NO_ARGS = new StructType(Token.token(TokenTypes.EOF, ""), Collections.emptyList());
  
  Lexer<TokenTypes> lexer;

  public FunctionDecl parse(String source) {
    lexer = new Lexer<>(TokenTypes.tokens(), source);
    return parseFunctionDecl();
  }
  
  private FunctionDecl parseFunctionDecl() {
    // Holds one entry per kind: Metadata, TypeDecl or ExpressionDecl, except WHEN, which maps to a
    // growing List of Filters.
    HashMap<IDType, Object> memo = new HashMap<>();
    Token start = null;
    while (!lexer.isEOF()) {
      Token identifier = lexer.expect(TokenTypes.IDENTIFIER);
      // The first identifier anchors the FunctionDecl; it stays null if the source yields no
      // identifiers.
      if (start == null)
        start = identifier; 
      Object parsed = null;
      IDType ident = IDType.of(identifier.value);
      switch (ident) {
      case ID:
      case DESCRIPTION:
      case CATEGORY:
        parsed = parseMetadata(identifier);
        break;
      case RETURN_TYPE:
      case ARGUMENT_TYPES:
        parsed = parseTypeDecl(identifier);
        break;
      case BEFORE:
      case AFTER:
      case DEFAULT:
      case DO:
        parsed = parseExpression(identifier);
        break;        
      case WHEN:
        // The same list is fetched, extended and put back, so several when: blocks keep their
        // source order.
        List<Filter> filters = (List<Filter>)memo.getOrDefault(ident, new ArrayList<Filter>());
        filters.add(parseTree(identifier));
        parsed = filters;
        break;
      default:
        // Any other label, including UNKNOWN, aborts the parse and lists every accepted top-level
        // label.
        throw new UnexpectedIdentifierException(identifier, IDType.ARGUMENT_TYPES.getLabels(), IDType.ID.getLabels(),
            IDType.DESCRIPTION.getLabels(), IDType.CATEGORY.getLabels(), IDType.RETURN_TYPE.getLabels(),
            IDType.BEFORE.getLabels(), IDType.AFTER.getLabels(), IDType.DEFAULT.getLabels(), IDType.DO.getLabels(),
            IDType.WHEN.getLabels());
      }
      // put returns the previous value, so a second "id:" throws REDEFINITION; a second when: also
      // returns its list but is let through.
      if (memo.put(ident, parsed) != null) { 
        if (ident != IDType.WHEN) // tree-ifs can be repeated
          throw new InvalidClassifierSyntaxException(Problem.error(ProblemCodes.REDEFINITION, identifier.value));
      }      
    }
    
    if (memo.containsKey(IDType.DEFAULT) && memo.containsKey(IDType.DO)) {
      // defaults are allowed, but overriding the function is not.
      ExpressionDecl functionDecl = (ExpressionDecl)memo.get(IDType.DO);
      ExpressionDecl defaultDecl = (ExpressionDecl)memo.get(IDType.DEFAULT);
      // The error carries the line numbers of both the do: and the default: labels.
      throw new InvalidClassifierSyntaxException(Problem.error(ProblemCodes.FUNCTION_AND_DEFAULT, functionDecl.getIdentifier().getLocation().getLine(), 
          defaultDecl.getIdentifier().getLocation().getLine()));
    }
    
    // After the check at most one of the two exists; a lone do: is copied into the DEFAULT slot,
    // so the FunctionDecl's default holds whichever was written.
    memo.putIfAbsent(IDType.DEFAULT, memo.get(IDType.DO));
    
    // Absent entries become Optional.empty, argument types fall back to NO_ARGS, and filters fall
    // back to an empty list.
    return new FunctionDecl(start, 
        Optional.ofNullable((Metadata)memo.get(IDType.ID)),
        Optional.ofNullable((Metadata)memo.get(IDType.DESCRIPTION)), 
        Optional.ofNullable((Metadata)memo.get(IDType.CATEGORY)),
        (StructType)memo.getOrDefault(IDType.ARGUMENT_TYPES, NO_ARGS), 
        Optional.ofNullable((TypeDecl)memo.get(IDType.RETURN_TYPE)), 
        Optional.ofNullable((ExpressionDecl)memo.get(IDType.BEFORE)), 
        (List<Filter>)memo.getOrDefault(IDType.WHEN, new ArrayList<Filter>()), 
        Optional.ofNullable((ExpressionDecl)memo.get(IDType.DEFAULT)), 
        Optional.ofNullable((ExpressionDecl)memo.get(IDType.AFTER)));
  }
  
  /**
   * Text on the same line makes a SimpleType; otherwise each following identifier more indented
   * than this one becomes a child type, recursively. E.g. "argument-types:" followed by indented
   * "name: text" and "age: integer" yields a StructType with two SimpleType children.
   */
  private TypeDecl parseTypeDecl(Token identifier) {
    // we have one alternate path for when we have a trailing type here. 
    Token trailing = parseTrailingIfPresent(identifier);
    if (trailing != null)
      return new SimpleType(identifier, trailing); // the trailing token is actually the type, it weren't no child.
    
    ArrayList<TypeDecl> children = new ArrayList<>();
    while (!lexer.isEOF()) {
      Token token = lexer.peek();
      if (token.type == TokenTypes.IDENTIFIER) { 
        // Grandchildren are consumed inside the recursive call, so this loop only sees siblings at
        // the child level.
        if (token.moreIndented(identifier))
          children.add(parseTypeDecl(lexer.next()));
        else
          break;
      } else // something is wrong here, so bail, and allow the case block to sort out the mess
        break;
    }
    return new StructType(identifier, children);    
  }
  
  private boolean isChild(Token parent, Token compareTo) {
    return compareTo.moreIndented(parent);
  }
  
  /**
   * Needs a condition on the when: line, then reads more indented identifiers: a nested when: adds
   * a child filter in order, and default: or do: sets the fallback, a later one replacing an
   * earlier one.
   */
  private Filter parseTree(Token identifier) {    
    // when: condition1
    //   when: condition2  ## some comments
    //     default: result1
    //   when: condition3
    //     do: result2
    //   default: result3
          
    Token filterExpr =  expectOnSameLine(identifier, TokenTypes.EXPRESSION);        
    ExpressionDecl orElse = null;
    ArrayList<Filter> children = new ArrayList<>();
    while (!lexer.isEOF()) {
      Token nextIdent = lexer.expect(TokenTypes.IDENTIFIER);
      if (nextIdent.moreIndented(identifier)) {
        IDType ident = IDType.of(nextIdent.value);
        switch (ident) {
          case DEFAULT:
          case DO:
            orElse = parseExpression(nextIdent);
            break;
          case WHEN:
            children.add(parseTree(nextIdent));
            break;
          default:
            throw new UnexpectedIdentifierException(nextIdent, IDType.WHEN.getLabels(), IDType.DEFAULT.getLabels(), IDType.DO.getLabels());
        }
      } else {
        // rewind to handle these tokens at a higher level
        lexer.rewind(nextIdent);
        break;
      }
    }    
    return new Filter(identifier, filterExpr, children, Optional.ofNullable(orElse));
  }
  
  /**
   * Tries three forms in order: an expression on the same line; a quoted identifier, optionally
   * followed by an expression; otherwise indented child identifiers, each parsed recursively into
   * a StructExpression.
   */
  private ExpressionDecl parseExpression(Token identifier) {
    IDType identifierType = IDType.of(identifier.value);
    Token trailing = parseTrailingIfPresent(identifier);
    if (trailing != null)
      return new SimpleExpression(identifier, trailing);
    
    List<Token> trailingTokens = parseTrailingWithQuotedIdentifiersIfPresent(identifier);
    if (!trailingTokens.isEmpty()) {
      return new SimpleExpression(identifier, trailingTokens);
    }
    
    ArrayList<ExpressionDecl> children = new ArrayList<>();
    while (!lexer.isEOF()) {
      Token childIdentifier = lexer.peek();
      // The peek is checked for indentation before expect, so a less indented token of any type
      // ends the children and is left unconsumed.
      if (!isChild(identifier, childIdentifier))
        break;
      // we can get the child         
      lexer.expect(TokenTypes.IDENTIFIER);
      ExpressionDecl childExpression = parseExpression(childIdentifier);
      
      // handle the easy nesting case.
      IDType childIdentifierType = IDType.of(childIdentifier.value);
      // A default: whose first child is do: collapses into one node anchored on default: with the
      // do content, and returns at once, leaving later siblings to the caller. E.g. default: then
      // indented "do: x + 1" gives SimpleExpression(default, [x + 1]).
      if (identifierType.equals(IDType.DEFAULT) && childIdentifierType.equals(IDType.DO)) { 
        // easy case; we can simply return this expression as the nested decl was capable of being represented as a simple expression
        if (childExpression instanceof SimpleExpression simple) {
          return new SimpleExpression(identifier, simple.getExpressionParts());
        } else {
          // parseExpression returns only SimpleExpression or StructExpression, so this cast covers
          // the remaining case.
          return new StructExpression(identifier, ((StructExpression)childExpression).members);
        }
      }
      
      children.add(childExpression);
    }
    
    return new StructExpression(identifier, children);
  }
  
  private Metadata parseMetadata(Token identifier) {
    // The value must sit on the label's line, as either a trailing expression or a quoted string.
    Token value = expectOnSameLine(identifier, TokenTypes.EXPRESSION, TokenTypes.QUOTED_IDENTIFIER);        
    return new Metadata(identifier, value);
  }
  
  private Token expectOnSameLine(Token anchor, TokenTypes... expected) {
    Token matched = lexer.expect(expected);
    // A value on a later line is rejected, e.g. "id:" with its value on the next line.
    if (matched.getLocation().getLine() != anchor.getLocation().getLine()) {      
      throw UnexpectedWhitespaceException.notOnSameLine(anchor, matched);      
    }
    return matched;
  }
  
  private Token parseTrailingIfPresent(Token ident) {    
    // When the next token is not an EXPRESSION, nothing is consumed and null tells the caller to
    // try another form.
    if (lexer.peekType() == TokenTypes.EXPRESSION) {
      Token trailing = lexer.next();
      // check the line numbers match. 
      if (trailing.getLocation().getLine() != ident.getLocation().getLine()) {        
        throw UnexpectedWhitespaceException.notOnSameLine(ident, trailing);
      }
      return trailing;
    } 
    return null;
  }
  
  /**
   * Yields an empty list when no quoted identifier comes next; otherwise the quoted token, plus
   * the trailing expression when one is on the label's line.
   */
  private List<Token> parseTrailingWithQuotedIdentifiersIfPresent(Token ident) {
    List<Token> found = new ArrayList<>();
    if (lexer.peekType() == TokenTypes.QUOTED_IDENTIFIER) {
      found.add(lexer.next());
              
      // is the trailing expression there also? 
      Token trailing = parseTrailingIfPresent(ident);
      if (trailing != null) {
        found.add(trailing);
      }      
    }
    return found;
  }
  
}
