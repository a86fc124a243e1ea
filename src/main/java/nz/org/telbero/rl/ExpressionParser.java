/*
 * Recursive descent over one shared Lexer whose position every method advances. parse and
 * parseExpression are the entry points, and parseFunctionCall is also called on its own.
 * parseExpression tries a lambda, then descends through the operator levels in PRECEDENCE to unary
 * minus and finally to single terms. Two lookaheads read ahead and then call rewind to return to
 * an earlier token: a lambda head without an arrow, and an identifier followed by a bracket.
 */
package nz.org.telbero.rl;

import static nz.org.telbero.rl.TokenTypes.*;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import nz.org.telbero.dsl.Lexer;
import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.dsl.ProblemCodes;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.rl.ast.BinaryOperation;
import nz.org.telbero.rl.ast.BracketedExpression;
import nz.org.telbero.rl.ast.Constant;
import nz.org.telbero.rl.ast.Expression;
import nz.org.telbero.rl.ast.FunctionCall;
import nz.org.telbero.rl.ast.Lambda;
import nz.org.telbero.rl.ast.ListDeclaration;
import nz.org.telbero.rl.ast.ParameterToken;
import nz.org.telbero.rl.ast.PropertyAccess;
import nz.org.telbero.rl.ast.StructDeclaration;
import nz.org.telbero.rl.ast.UnaryOperation;

/**
 * Parses the expression language. Binary operators bind, loosest first: or, and, comparisons,
 * + and -, * and /; all are left associative. A unary minus binds tighter than any of them.
 */
public class ExpressionParser {

    public static final ExpressionParser INSTANCE = new ExpressionParser();

    /**
     * Index 0 binds loosest. parseBinary at level i takes the operators in set i and parses each
     * operand at level i + 1, so in a + b * c the + level reads a, then reads b * c whole as its
     * right operand.
     */
    private static final List<Set<TokenTypes>> PRECEDENCE = List.of(EnumSet.of(OR), EnumSet.of(AND),
            EnumSet.of(LESS, LESS_EQUAL, GREATER, GREATER_EQUAL, EQUAL, NOT_EQUAL),
            EnumSet.of(PLUS, MINUS), EnumSet.of(TIMES, DIVIDE));

    /**
     * Throws a LexerException or ParseException, with a problem naming the line, when the source
     * is not one whole expression.
     */
    public Expression parse(String source) {
        Lexer<TokenTypes> lexer = new Lexer<>(TokenTypes.tokens(), source);
        Expression expression = parseExpression(lexer);
        // Rejects tokens left after a whole expression, so "1 2" fails here rather than parsing as
        // 1.
        lexer.expect(EOF);
        return expression;
    }

    public Expression parseExpression(Lexer<TokenTypes> lexer) {
        // The lambda is tried first because its head, x or (x, y), also starts an ordinary
        // expression; parseLambda rewinds when no arrow follows.
        return parseLambda(lexer).orElseGet(() -> parseBinary(lexer, 0));
    }

    public FunctionCall parseFunctionCall(Lexer<TokenTypes> lexer) {
        Token identifier = lexer.expect(IDENTIFIER);
        lexer.expect(LPAREN);
        List<FunctionCall.Argument> arguments = new ArrayList<>();
        while (lexer.peekType() != RPAREN) {
            // An argument is keyworded only when an identifier is directly followed by a colon, as
            // in f(size: 3); otherwise the token is put back to start the value expression.
            Token keyword = lexer.next();
            if (keyword.type == IDENTIFIER && lexer.peekType() == COLON) {
                lexer.next();
            } else {
                lexer.rewind(keyword);
                keyword = null;
            }
            arguments.add(new FunctionCall.Argument(Optional.ofNullable(keyword), parseExpression(lexer)));
            // A comma separates arguments, but because the loop tests for ) before each argument,
            // f(a,) is accepted as well as f().
            if (lexer.peekType() != RPAREN) {
                lexer.expect(COMMA);
            }
        }
        // The closing bracket is kept as the call's last token.
        return new FunctionCall(identifier, arguments, lexer.next());
    }

    /**
     * A lambda starts with its argument and an arrow, x -> ..., or its bracketed arguments and an
     * arrow, (l, r) -> .... Anything else is rewound and parsed as another expression.
     */
    private Optional<Expression> parseLambda(Lexer<TokenTypes> lexer) {
        Token start = lexer.peek();
        List<Token> args = new ArrayList<>();
        // A lone identifier is a lambda only when an arrow follows.
        if (start.type == IDENTIFIER) {
            args.add(lexer.next());
        } else if (start.type == LPAREN) {
            lexer.next();
            // Collects x, y up to the first non-identifier; (a + b) stops at + and is rewound
            // below, while () -> 1 gives a lambda with no arguments.
            while (lexer.peekType() == IDENTIFIER) {
                args.add(lexer.next());
                if (lexer.peekType() != COMMA) {
                    break;
                }
                lexer.next();
            }
            if (lexer.peekType() != RPAREN) {
                lexer.rewind(start);
                return Optional.empty();
            }
            lexer.next();
        } else {
            return Optional.empty();
        }
        if (lexer.peekType() != ARROW) {
            // Rewinding to start makes parseBinary read the head again from its first token.
            lexer.rewind(start);
            return Optional.empty();
        }
        lexer.next();
        // The body is a full expression, so it extends as far as possible and may itself be a
        // lambda.
        return Optional.of(new Lambda(start, args, parseExpression(lexer)));
    }

    private Expression parseBinary(Lexer<TokenTypes> lexer, int level) {
        // Past the last operator set, operands are unary expressions.
        if (level == PRECEDENCE.size()) {
            return parseUnary(lexer);
        }
        Expression lhs = parseBinary(lexer, level + 1);
        // Folding into lhs makes operators left associative: a - b - c builds (a - b) - c.
        while (PRECEDENCE.get(level).contains(lexer.peekType())) {
            Token operator = lexer.next();
            lhs = new BinaryOperation(lhs, operator, parseBinary(lexer, level + 1));
        }
        return lhs;
    }

    private Expression parseUnary(Lexer<TokenTypes> lexer) {
        if (lexer.peekType() == MINUS) {
            // Recursing lets minus signs nest, so - - 1 is two UnaryOperations.
            return new UnaryOperation(lexer.next(), parseUnary(lexer));
        }
        return parsePrimary(lexer);
    }

    private Expression parsePrimary(Lexer<TokenTypes> lexer) {
        Token token = lexer.next();
        // A token whose type is not a TokenTypes is treated as EOF, so it reaches the error in
        // default.
        switch (token.type instanceof TokenTypes type ? type : EOF) {
            case INTEGER, DECIMAL, STRING:
                return new Constant(token);
            case PARAMETER:
                return new ParameterToken(token);
            case LPAREN:
                Expression inner = parseExpression(lexer);
                return new BracketedExpression(token, inner, lexer.expect(RPAREN));
            case LBRACKET:
                List<Expression> elements = new ArrayList<>();
                // As with arguments, [] and a trailing comma such as [1, 2,] are accepted.
                while (lexer.peekType() != RBRACKET) {
                    elements.add(parseExpression(lexer));
                    if (lexer.peekType() != RBRACKET) {
                        lexer.expect(COMMA);
                    }
                }
                return new ListDeclaration(token, elements, lexer.next());
            case LBRACE:
                List<StructDeclaration.Member> members = new ArrayList<>();
                while (lexer.peekType() != RBRACE) {
                    Token key = lexer.expect(IDENTIFIER, QUOTED_IDENTIFIER);
                    lexer.expect(COLON);
                    members.add(new StructDeclaration.Member(key, parseExpression(lexer)));
                    if (lexer.peekType() != RBRACE) {
                        lexer.expect(COMMA);
                    }
                }
                return new StructDeclaration(token, members, lexer.next());
            case IDENTIFIER:
                // Rewinding lets parseFunctionCall read the identifier itself.
                if (lexer.peekType() == LPAREN) {
                    lexer.rewind(token);
                    return parseFunctionCall(lexer);
                }
                // fall through to a member path
            case QUOTED_IDENTIFIER:
                // Dotted names gather into one path, so a.b.c gives three tokens.
                List<Token> path = new ArrayList<>(List.of(token));
                while (lexer.peekType() == DOT) {
                    lexer.next();
                    path.add(lexer.expect(IDENTIFIER, QUOTED_IDENTIFIER));
                }
                return new PropertyAccess(path);
            default:
                // Any other token, EOF included, is reported as unexpected where an expression was
                // wanted.
                throw new ParseException(Problem.error(ProblemCodes.UNEXPECTED_TOKEN, token, "an expression"));
        }
    }
}
