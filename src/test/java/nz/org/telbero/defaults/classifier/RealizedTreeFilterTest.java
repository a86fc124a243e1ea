/*
 * Builds RealizedTreeFilter objects from parsed classifier declarations and evaluates them on
 * input tuples. The parse helper runs the three steps in order (parse, parseTypes against the
 * engine's registry, parseExpressions) and ignores their problems, so build is what reports on
 * realization. Realization uses an expression realizer from the engine's empty project, shared by
 * all tests.
 */
package nz.org.telbero.defaults.classifier;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import nz.org.telbero.defaults.classifier.AST.FunctionDecl;
import nz.org.telbero.engine.DefaultEngine;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.rl.DefaultRealizationContext;
import nz.org.telbero.engine.rl.ExpressionRealizer;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.typexp.TypeBuilder;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ExpressionParser;

class RealizedTreeFilterTest {

    static final DefaultEngine ENGINE = new DefaultEngine();
    static final ExpressionRealizer REALIZER = new DefaultRealizationContext(ENGINE.emptyProject()).getExpressionRealizer();

    private static FunctionDecl parse(String source) {
        FunctionDecl decl = new ClassifierFunctionParser().parse(source);
        decl.parseTypes(new TypeBuilder(ENGINE.getTypeRegistry()));
        decl.parseExpressions(ExpressionParser.INSTANCE);
        return decl;
    }

    private static ResultOrProblems<RealizedTreeFilter> build(FunctionDecl decl) {
        return RealizedTreeFilter.build(REALIZER, decl, decl.getInputType());
    }

    /**
     * Fills depth and a nested building tuple that has only storeys set; material is left unset
     * because no condition reads it. The result tuple is returned as a map for direct comparison.
     */
    private static Object classify(RealizedTreeFilter filter, Struct input, long storeys, double depth) {
        Struct building = (Struct) input.getEntry("building").getType();
        Tuple tuple = new Tuple(input).set(input.getEntry("depth"), depth)
                .set(input.getEntry("building"), new Tuple(building).set(building.getEntry("storeys"), storeys));
        return ((Tuple) filter.evaluate(tuple)).toMap();
    }

    @Test
    void classifiesThroughEachBranch() {
        FunctionDecl decl = parse(ClassifierFunctionParserTest.SOURCE);
        ResultOrProblems<RealizedTreeFilter> built = build(decl);
        assertEquals(List.of(), built.getProblems());
        RealizedTreeFilter filter = built.get();
        Struct input = decl.getInputType();
        // With storeys 3 the first when holds, and depth chooses the branch: 2.0 > 1.5 gives
        // severe, 1.0 > 0.5 gives moderate through do, and 0.2 falls to the inner default, light.
        // With storeys 1 the top-level default, none, applies. Scores come back as longs.
        assertEquals(Map.of("label", "severe", "score", 3L), classify(filter, input, 3, 2.0));
        assertEquals(Map.of("label", "moderate", "score", 2L), classify(filter, input, 3, 1.0));
        assertEquals(Map.of("label", "light", "score", 1L), classify(filter, input, 3, 0.2));
        assertEquals(Map.of("label", "none", "score", 0L), classify(filter, input, 1, 2.0));
    }

    @Test
    void reportsEmptyFunctionsAndFilters() {
        // A function with neither a when nor a default gives an EMPTY_BODY problem.
        assertEquals("EMPTY_BODY", build(parse("id: nothing\n")).getProblems().get(0).getCode().name());

        // A when with nothing nested under it is reported as a child of the top problem. Its
        // argument is the when's line, 3.
        ResultOrProblems<RealizedTreeFilter> emptyWhen = build(parse("argument-types:\n  a: integer\nwhen: a > 1\ndefault: 2\n"));
        Problem emptyFilter = emptyWhen.getProblems().get(0).getChildren().get(0);
        assertEquals("EMPTY_FILTER", emptyFilter.getCode().name());
        assertEquals(List.of(3), emptyFilter.getArguments());
    }

    @Test
    void dropsAFilterWhoseConditionDoesNotRealize() {
        // b is not an argument, so the condition fails to realize. That filter is dropped with a
        // problem, yet a filter is still built, and evaluation falls through to default a, giving
        // 5 for a = 5.
        FunctionDecl decl = parse("argument-types:\n  a: integer\nwhen: b > 1\n  default: 1\ndefault: a\n");
        ResultOrProblems<RealizedTreeFilter> built = build(decl);
        assertTrue(built.getProblems().get(0).toString().contains("noSuchStructMember(b"), built.getProblems().toString());
        assertTrue(built.get().getChildren().isEmpty());
        assertEquals(5L, built.get().evaluate(new Tuple(decl.getInputType()).set(decl.getInputType().getEntry("a"), 5L)));
    }
}
