/*
 * Checks that ExpressionParser builds the expected tree from source text: operator precedence and
 * associativity, calls, lists, lambdas, struct literals, quoted names and parameters. It also
 * checks line and column reporting for lexer and parser errors. `roundTrip` requires `toSource` to
 * reproduce the exact input and to reparse to an equal tree. `slice` recovers the text an
 * expression covers from its boundary tokens.
 */
package nz.org.telbero.rl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.dsl.Lexer;
import nz.org.telbero.dsl.LexerException;
import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;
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

class ExpressionParserTest {

    private final ExpressionParser parser = ExpressionParser.INSTANCE;

    private Expression roundTrip(String source) {
        Expression parsed = parser.parse(source);
        assertEquals(source, parsed.toSource());
        assertEquals(parsed, parser.parse(parsed.toSource()));
        return parsed;
    }

    private static String slice(Expression e) {
        Pair<Token, Token> b = e.getBoundary().get();
        // The boundary's first token's begin and last token's end index into the whole source the
        // expression came from.
        return b.getLeft().source.substring(b.getLeft().begin, b.getRight().end);
    }

    @Test
    void parsesOperatorsByPrecedence() {
        // The tree is and( >=( *( -(a.b), (2 + 3.5) ), 10 ), !=(c, 'x') ): `and` binds loosest,
        // then comparison, then `*`, with unary minus and member access binding tightest.
        BinaryOperation and = (BinaryOperation) roundTrip("-a.b * (2 + 3.5) >= 10 and c != 'x'");
        assertEquals(TokenTypes.AND, and.getOperator().type);
        BinaryOperation atLeast = (BinaryOperation) and.getLhs();
        BinaryOperation times = (BinaryOperation) atLeast.getLhs();
        UnaryOperation negate = (UnaryOperation) times.getLhs();
        assertEquals(List.of("a", "b"), ((PropertyAccess) negate.getOperand()).getPath());
        BinaryOperation plus = (BinaryOperation) ((BracketedExpression) times.getRhs()).getExpression();
        // Whole-number literals become Long and decimal literals Double.
        assertEquals(2L, ((Constant) plus.getLhs()).getValue());
        assertEquals(3.5, ((Constant) plus.getRhs()).getValue());
        assertEquals("x", ((Constant) ((BinaryOperation) and.getRhs()).getRhs()).getValue());
        assertEquals("(2 + 3.5)", slice(times.getRhs()));
        // Operators group from the left: 1 - 2 - 3 parses as (1 - 2) - 3.
        assertEquals("1 - 2", ((BinaryOperation) parser.parse("1 - 2 - 3")).getLhs().toSource());
        // Exponent notation: 2.5e3 is 2500.0.
        assertEquals(2500.0, ((Constant) ((BinaryOperation) roundTrip("2.5e3 * 2")).getLhs()).getValue());
    }

    @Test
    void parsesCallsListsLambdasAndStructs() {
        FunctionCall call = (FunctionCall) roundTrip("filter([1, 2, 3], x -> x > 1)");
        assertEquals("filter", call.getFunctionName());
        assertEquals(3, ((ListDeclaration) call.getArguments().get(0).getExpression()).getElements().size());
        Lambda lambda = (Lambda) call.getArguments().get(1).getExpression();
        assertEquals(List.of("x"), lambda.getArgNames());
        // A lambda's boundary runs from its parameter to the end of its body.
        assertEquals("x -> x > 1", slice(lambda));

        // More than one lambda parameter goes in brackets.
        assertEquals(List.of("l", "r"), ((Lambda) roundTrip("(l, r) -> l + r")).getArgNames());
        assertEquals(3, ((FunctionCall) roundTrip("if_then_else(l > r, l, r)")).getArguments().size());
        assertEquals(0, ((ListDeclaration) roundTrip("[]")).getElements().size());

        // A double-quoted member name may contain spaces, and a single-quoted string may contain
        // an escaped quote.
        FunctionCall withOptions = (FunctionCall) roundTrip("f(1, options: {seed: 1234, \"a b\": 'it\\'s'})");
        FunctionCall.Argument options = withOptions.getArguments().get(1);
        assertEquals("options", options.getName().get());
        StructDeclaration struct = (StructDeclaration) options.getExpression();
        assertEquals("a b", struct.getMembers().get(1).getName());
        // The escape is decoded in the constant's value, while slice below returns the source text
        // with the backslash.
        assertEquals("it's", ((Constant) struct.getMembers().get(1).getValue()).getValue());
        assertEquals("f(1, options: {seed: 1234, \"a b\": 'it\\'s'})", slice(withOptions));
    }

    @Test
    void parsesQuotedNamesAndParameters() {
        BinaryOperation plus = (BinaryOperation) roundTrip("\"a name\" + $p");
        // A double-quoted name in an expression is a member access whose path is the unquoted
        // name.
        assertEquals(List.of("a name"), ((PropertyAccess) plus.getLhs()).getPath());
        ParameterToken p = (ParameterToken) plus.getRhs();
        assertEquals("p", p.getName());
        // Parameter tokens are equal by name wherever they occur, and unequal for different names.
        assertEquals(p, ((BinaryOperation) parser.parse("1 * $p")).getRhs());
        assertNotEquals(p, parser.parse("$q"));
    }

    @Test
    void errorsNameTheLine() {
        LexerException lexing = assertThrows(LexerException.class, () -> parser.parse("a +\n  b # c"));
        assertTrue(lexing.getProblem().toString().contains("line 2, column 5"), lexing.getProblem().toString());
        ParseException parsing = assertThrows(ParseException.class, () -> parser.parse("f(1\n 2)"));
        assertTrue(parsing.getProblem().toString().contains("line 2, column 2"), parsing.getProblem().toString());
        assertThrows(ParseException.class, () -> parser.parse("a +"));
        // Empty source fails to parse, even though a lexer over empty or blank text is at EOF
        // straight away.
        assertThrows(ParseException.class, () -> parser.parse(""));
        assertTrue(new Lexer<>(TokenTypes.tokens(), "").isEOF());
        assertTrue(new Lexer<>(TokenTypes.tokens(), " \n ").isEOF());
    }
}
