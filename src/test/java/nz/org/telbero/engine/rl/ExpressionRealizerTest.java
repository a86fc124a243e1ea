/*
 * Realizes parsed expressions against one fixed input struct and checks the result type, the
 * evaluated value, or the problem code of a failure. The static engine, context, type builder,
 * input struct and tuple are built once and shared by every test. `realize` parses the source and
 * realizes it against `INPUT`. `assertRealizes` then evaluates the result on `TUPLE`, so each
 * expected value below follows from that tuple's members. `assertProblem` descends through
 * wrapping problems to the first one that carries a code.
 */
package nz.org.telbero.engine.rl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.DefaultEngine;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.typexp.TypeBuilder;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ExpressionParser;

class ExpressionRealizerTest {

    static final DefaultEngine ENGINE = new DefaultEngine();
    static final RealizationContext CONTEXT = new DefaultRealizationContext(ENGINE.emptyProject());
    static final TypeBuilder TYPES = new TypeBuilder(ENGINE.getTypeRegistry());
    static final Struct INPUT = (Struct) TYPES.build("struct(a: integer, b: floating, c: struct(d: text), xs: list(integer))");
    /**
     * TUPLE holds a = 2, b = 0.5, c.d = "x" and xs = [1, 2, 3]; integers are Long and floatings
     * Double, so expected values must use the same boxed types to compare equal.
     */
    static final Tuple TUPLE = new Tuple(INPUT).set(INPUT.getEntry("a"), 2L).set(INPUT.getEntry("b"), 0.5)
            .set(INPUT.getEntry("c"), new Tuple((Struct) INPUT.getEntry("c").getType())
                    .set(((Struct) INPUT.getEntry("c").getType()).getEntry("d"), "x"))
            .set(INPUT.getEntry("xs"), List.of(1L, 2L, 3L));

    private static ResultOrProblems<RealizedExpression> realize(String source) {
        return CONTEXT.getExpressionRealizer().realize(INPUT, ExpressionParser.INSTANCE.parse(source));
    }

    private static void assertRealizes(String source, String type, Object value) {
        // get() throws when realization failed, so an expression that should realize but doesn't
        // fails here rather than at the type check.
        RealizedExpression realized = realize(source).get();
        // The source is the assertion message, so a failure names the expression being tested.
        assertEquals(TYPES.build(type), realized.getResultType(), source);
        assertEquals(value, realized.evaluate(TUPLE), source);
    }

    @Test
    void realizesOperatorsAndMembers() {
        // 2 * 2 + 0.5 = 4.5: mixing integer with floating gives floating, while the all-integer
        // line below stays integer (2 * 2 - 1 = 3).
        assertRealizes("a * 2 + b", "floating", 4.5);
        assertRealizes("a * 2 - 1", "integer", 3L);
        assertRealizes("c.d = 'x' and a > 1", "boolean", true);
        // -0.5 < 0 is true, so the `or` is true without needing its right side to be true.
        assertRealizes("-b < 0 or c.d != 'x'", "boolean", true);
        // The list literal mixes b (floating) and a (integer), so its type is list(floating) and a
        // is widened to 2.0 inside it.
        assertRealizes("{n: a, m: [b, a]}", "struct(n: integer, m: list(floating))",
                new Tuple((Struct) TYPES.build("struct(n: integer, m: list(floating))"))
                        .set(((Struct) TYPES.build("struct(n: integer, m: list(floating))")).getEntry("n"), 2L)
                        .set(((Struct) TYPES.build("struct(n: integer, m: list(floating))")).getEntry("m"), List.of(0.5, 2.0)));
    }

    @Test
    void callsTheProjectsFunctions() {
        assertRealizes("abs(-a)", "integer", 2L);
        // max keeps integer for two integers (3), but one floating argument makes the result
        // floating (3.5).
        assertRealizes("max(a, 3)", "integer", 3L);
        assertRealizes("max(a, 3.5)", "floating", 3.5);
        assertRealizes("log(8, 2)", "floating", 3.0);
        // pow returns floating even for integer arguments: 2 squared is 4.0.
        assertRealizes("pow(a, 2)", "floating", 4.0);
        // Coefficients are taken in rising powers: 1 + 0 * 0.5 + 2 * 0.25 = 1.5.
        assertRealizes("polynomial(b, [1, 0, 2])", "floating", 1.5);
        assertRealizes("length(xs)", "integer", 3L);
        assertRealizes("append(xs, 4)", "list(integer)", List.of(1L, 2L, 3L, 4L));
        // An empty list literal takes its element type from the appended value, here text.
        assertRealizes("append([], 'z')", "list(text)", List.of("z"));
        // Appending a floating to list(integer) widens the whole list, so 1, 2, 3 become 1.0, 2.0,
        // 3.0.
        assertRealizes("append(xs, b)", "list(floating)", List.of(1.0, 2.0, 3.0, 0.5));
        // The lambda sees a from the input row: only 3 exceeds a = 2.
        assertRealizes("filter(xs, x -> x > a)", "list(integer)", List.of(3L));
        // Named arguments may come in any order: x = 2, exp = 3 gives 8.0.
        assertRealizes("pow(exp: 3, x: a)", "floating", 8.0);
    }

    @Test
    void failsWithProblemsNamingThePartAtFault() {
        assertProblem("c.e", "noSuchStructMember");
        assertProblem("nope(1)", "noSuchFunction");
        assertProblem("abs(1, 2)", "wrongNumber");
        assertProblem("length(xs, 1)", "wrongNumber");
        assertProblem("log('x')", "noAlternative");
        assertProblem("filter(xs, (x, y) -> x > y)", "lambdaArityError");
        assertProblem("filter(xs, x -> x + 1)", "testLambdaRequireBooleanResult");
        assertProblem("a + $p", "parameterNotReplaced");
        assertProblem("c.d + 1", "notApplicable");
        assertProblem("pow(foo: 2, bar: 3)", "notAnOption");
    }

    private static void assertProblem(String source, String code) {
        ResultOrProblems<RealizedExpression> result = realize(source);
        List<Problem> problems = result.getProblems();
        assertFalse(result.isPresent(), source);
        Problem problem = problems.get(0);
        // A problem without a code only wraps others, so the walk follows first children until it
        // reaches a coded problem.
        while (problem.getCode() == null) {
            problem = problem.getChildren().get(0);
        }
        assertEquals(code, problem.getCode().name(), problems.toString());
        // The top problem's text must mention the expression's first space-separated word, e.g.
        // "c.d" for "c.d + 1" or "pow(foo:" for the last case above.
        assertTrue(problems.get(0).toString().contains(source.split(" ")[0]), problems.toString());
    }

    @Test
    void aTypeIsOnlyNullableWhereAMemberMayBeNull() {
        Struct nullable = (Struct) TYPES.build("struct(n: nullable(integer), xs: nullable(list(floating)))");
        RealizedExpression plus = CONTEXT.getExpressionRealizer().realize(nullable, ExpressionParser.INSTANCE.parse("n + 1")).get();
        assertEquals(TYPES.build("nullable(integer)"), plus.getResultType());
        // An empty tuple leaves n null; the nullable member makes the result type
        // nullable(integer) and the value null instead of a failure.
        assertNull(plus.evaluate(new Tuple(nullable)));

        RealizedExpression abs = CONTEXT.getExpressionRealizer().realize(nullable, ExpressionParser.INSTANCE.parse("abs(n)")).get();
        assertEquals(TYPES.build("nullable(integer)"), abs.getResultType());
        assertNull(abs.evaluate(new Tuple(nullable)));
        // Once n is set, abs works as usual: |-4| = 4.
        assertEquals(4L, abs.evaluate(new Tuple(nullable).set(nullable.getEntry("n"), -4L)));
        assertNull(CONTEXT.getExpressionRealizer().realize(nullable, ExpressionParser.INSTANCE.parse("length(xs)")).get()
                .evaluate(new Tuple(nullable)));
        // A null n is appended as a null element; Arrays.asList is used because List.of rejects
        // null elements.
        assertEquals(Arrays.asList(0.5, null), CONTEXT.getExpressionRealizer().realize(nullable,
                ExpressionParser.INSTANCE.parse("append([0.5], n)")).get().evaluate(new Tuple(nullable)));
    }
}
