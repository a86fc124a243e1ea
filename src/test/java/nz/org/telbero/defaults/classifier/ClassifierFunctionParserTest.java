/*
 * Tests ClassifierFunctionParser on its indented key and value format. Parsing first builds a
 * FunctionDecl and throws ParseException, carrying a coded Problem, on bad syntax. Types and
 * expressions are then parsed as separate later steps, parseTypes and parseExpressions, which
 * return problem lists instead of throwing. SOURCE is also used by RealizedTreeFilterTest, which
 * evaluates the same tree.
 */
package nz.org.telbero.defaults.classifier;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import nz.org.telbero.defaults.classifier.AST.FunctionDecl;
import nz.org.telbero.defaults.classifier.AST.SimpleExpression;
import nz.org.telbero.defaults.classifier.AST.StructExpression;
import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.engine.types.TypeRegistry;
import nz.org.telbero.engine.typexp.TypeBuilder;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.rl.ExpressionParser;

class ClassifierFunctionParserTest {

    static final String SOURCE = String.join("\r\n",
            "# how bad the damage is",
            "id: damage-state",
            "description: \"Damage to a building\"",
            "argument-types:",
            "  building:",
            "    storeys: integer",
            "    material: text",
            "  depth: floating",
            "return-type: struct(label: text, score: integer)",
            "before: depth * 2",
            "when: building.storeys > 2",
            "  when: depth > 1.5   # deep water",
            "    default:",
            "      label: 'severe'",
            "      score: 3",
            "  when: depth > 0.5",
            "    do: {label: 'moderate', score: 2}",
            "  default: {label: 'light', score: 1}",
            "default: {label: 'none', score: 0}",
            "");

    private final ClassifierFunctionParser parser = new ClassifierFunctionParser();
    private final TypeBuilder typeBuilder = new TypeBuilder(new TypeRegistry());

    @Test
    void parsesAWholeFunction() {
        // Only the structure is built here; the types and expressions inside remain unparsed text
        // until the two parse steps below run.
        FunctionDecl decl = parser.parse(SOURCE);
        assertEquals("damage-state", decl.id.get().value());
        assertEquals("Damage to a building", decl.description.get().value());
        // An empty problem list means every declared type resolved; the input type is read only
        // after this step.
        assertEquals(List.of(), decl.parseTypes(typeBuilder));
        // The nested building entries become a nested struct, and members keep their declared
        // order.
        assertEquals("struct(building: struct(storeys: integer, material: text), depth: floating)",
                decl.getInputType().toString());
        assertEquals("struct(label: text, score: integer)", decl.returnTypeDecl.get().getBuilt().toString());
        assertEquals(List.of(), decl.parseExpressions(ExpressionParser.INSTANCE));
        assertEquals("depth * 2", ((SimpleExpression) decl.pre.get()).built.toSource());

        AST.Filter storeys = decl.body.get(0);
        assertEquals("building.storeys > 2", storeys.built.toSource());
        assertEquals(2, storeys.children.size());
        // The indented default block is parsed as a StructExpression whose members can be found by
        // key. An inline {…} value stays a SimpleExpression.
        StructExpression severe = (StructExpression) storeys.children.get(0).orElse.get();
        assertEquals("'severe'", ((SimpleExpression) severe.find("label").get()).built.toSource());
        // A do: line is kept as the child's orElse under its own identifier, do.
        assertEquals("do", storeys.children.get(1).orElse.get().getIdentifier().value);
        assertEquals("{label: 'light', score: 1}", ((SimpleExpression) storeys.orElse.get()).built.toSource());
        assertEquals(19, decl.defaultExpr.get().getIdentifier().getLocation().getLine());
        assertEquals(Set.of("before", "default", "label", "score", "do"), decl.scanStructKeys());
        assertEquals(List.of("before", "default"), decl.scanStructKeys().stream().limit(2).toList());
    }

    @Test
    void reportsBadTypesAndExpressionsAgainstTheirMember() {
        // The type colour is unknown and the expression 1 + is incomplete, so both later parse
        // steps have something to report.
        FunctionDecl decl = parser.parse("argument-types:\n  a: colour\n  b: integer\nbefore: 1 +\n");
        List<Problem> typeProblems = decl.parseTypes(typeBuilder);
        assertEquals(1, typeProblems.size());
        // Each problem names the member key and its line, so an error can be traced to the source.
        assertTrue(typeProblems.get(0).toString().contains("'a:' at line 2"), typeProblems.toString());
        assertTrue(typeProblems.get(0).toString().contains("No type named 'colour'"), typeProblems.toString());
        // The member with the bad type is left out of the built struct while b is kept, so the
        // input type has no entry a.
        assertEquals("struct(b: integer)", decl.argumentTypesDecl.built.toString());
        assertNull(decl.getInputType().getEntry("a"));

        List<Problem> exprProblems = decl.parseExpressions(ExpressionParser.INSTANCE);
        assertTrue(exprProblems.get(0).toString().contains("'before:' at line 4"), exprProblems.toString());
    }

    @Test
    void rejectsBadSyntax() {
        assertCode("REDEFINITION", "id: a\nid: b\n");
        Problem both = assertCode("FUNCTION_AND_DEFAULT", "do: 1\n\ndefault: 2\n");
        assertEquals(List.of(1, 3), both.getArguments());
        // For an unknown key, the second argument lists what was expected there, including "when
        // or filter".
        Problem unknown = assertCode("UNEXPECTED_IDENTIFIER", "colour: red\n");
        assertTrue(((List<?>) unknown.getArguments().get(1)).contains("when or filter"));
        // A value may not move to an indented next line; the indentation is rejected as
        // UNEXPECTED_WHITESPACE.
        assertCode("UNEXPECTED_WHITESPACE", "id:\n  damage\n");
        // id is accepted only at the top level, so under a when it is an UNEXPECTED_IDENTIFIER.
        assertCode("UNEXPECTED_IDENTIFIER", "when: a > 1\n  id: x\n");
    }

    /**
     * Parses source, expects a ParseException, checks its problem code by enum name, and returns
     * the problem for further checks.
     */
    private Problem assertCode(String code, String source) {
        Problem problem = assertThrows(ParseException.class, () -> parser.parse(source)).getProblem();
        assertEquals(code, problem.getCode().name());
        return problem;
    }

    @Test
    void anEmptySourceHasNoBody() {
        // Empty input parses without error to a declaration with no body, no default and an empty
        // input struct.
        FunctionDecl decl = parser.parse("");
        assertTrue(decl.body.isEmpty());
        assertFalse(decl.defaultExpr.isPresent());
        assertEquals(List.of(), decl.parseTypes(typeBuilder));
        assertEquals(0, decl.getInputType().size());
        // with no text left, the trailing expression matcher gives no token
        assertNull(TokenMatchers.TRAILING_EXPRESSION.match(TokenTypes.EXPRESSION, "", 0));
    }
}
