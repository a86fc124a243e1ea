/*
 * Parses pipeline source into a PipelineDeclaration of step chains, then checks its lookups,
 * edits, parameter replacement and validity check. `parse` allows `$` parameters, `expr` parses a
 * single expression, and `check` validates with the default step naming. Edits such as replace,
 * add and append return new declarations, and the edited pipeline keeps its own chains, as the
 * size checks show. Validity problems carry the offending names and source locations as arguments.
 */
package nz.org.telbero.pipeline;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import nz.org.telbero.dsl.LexerException;
import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.dsl.SourceLocation;
import nz.org.telbero.engine.util.Pair;
import nz.org.telbero.pipeline.ast.ParameterReplacer;
import nz.org.telbero.pipeline.ast.PipelineDeclaration;
import nz.org.telbero.pipeline.ast.PipelineDeclaration.Found;
import nz.org.telbero.pipeline.ast.StepChain;
import nz.org.telbero.pipeline.ast.StepDeclaration;
import nz.org.telbero.pipeline.ast.StepDefinition;
import nz.org.telbero.pipeline.ast.StepReference;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ExpressionParser;
import nz.org.telbero.rl.ast.Expression;
import nz.org.telbero.rl.ast.ParameterToken;

class PipelineParserTest {

    private static PipelineDeclaration parse(String source) {
        return PipelineParser.INSTANCE.parsePipelineAllowParameters(source);
    }

    private static Expression expr(String source) {
        return ExpressionParser.INSTANCE.parse(source);
    }

    /**
     * The identifier of each step; for definitions this is the function name, such as input or
     * save.
     */
    private static List<String> idents(List<? extends StepDeclaration> steps) {
        return steps.stream().map(StepDeclaration::getIdent).toList();
    }

    private static ResultOrProblems<PipelineDeclaration> check(PipelineDeclaration pipeline) {
        return pipeline.checkValid(pipeline.getStepNameFunction(StepNamingPolicy.DEFAULT));
    }

    @Test
    void parsesChainsAndReadsThemBack() {
        String source = "input('a.csv') as exposures -> select({x: x, y: y * 2}) as doubled\n"
                + "doubled -> save('out.csv')";
        PipelineDeclaration pipeline = parse(source);
        // The first chain's last step is the select that `as doubled` names.
        StepDefinition doubled = (StepDefinition) pipeline.getFirst().getLast();
        assertEquals("doubled", doubled.getName().get());
        assertEquals("select", doubled.getStep().getFunctionName());
        StepReference reference = (StepReference) pipeline.getLast().getSteps().get(0);
        // The reference's token starts at the offset of the second "doubled" in the source.
        assertEquals(source.lastIndexOf("doubled"), reference.getIdentToken().begin);
        assertEquals(new SourceLocation(2, 9), pipeline.getLast().getLink(0).getChain().getLocation());
        // The pipeline's last token ends at the end of the source.
        assertEquals(source.length(), pipeline.getBoundary().get().getRight().end);

        // toSource parses back to an equal pipeline; toString joins chains with ", " on one line.
        assertEquals(pipeline, parse(pipeline.toSource()));
        assertEquals("input('a.csv') as exposures -> select({x: x, y: y * 2}) as doubled, "
                + "doubled -> save('out.csv')", pipeline.toString());

        // "j.rhs" refers to step j and names its rhs input.
        StepReference input = (StepReference) parse("a -> j.rhs").getFirst().getLast();
        assertEquals("rhs", input.getNamedInput().get());
        assertEquals("j.rhs", input.toSource());
    }

    @Test
    void syntaxErrorsNameTheLine() {
        ParseException parsing = assertThrows(ParseException.class,
                () -> parse("input('a.csv') as a\na -> -> save()"));
        assertTrue(parsing.getProblem().toString().contains("line 2, column 6"), parsing.getProblem().toString());
        LexerException lexing = assertThrows(LexerException.class, () -> parse("a -> b\nb # c"));
        assertTrue(lexing.getProblem().toString().contains("line 2, column 3"), lexing.getProblem().toString());
        // "as" with no name after it is a parse error.
        assertThrows(ParseException.class, () -> parse("input() as"));
        // Source of only whitespace gives an empty pipeline, not an error.
        assertTrue(parse(" \n").isEmpty());
    }

    @Test
    void findsAndEdits() {
        PipelineDeclaration pipeline = parse("input('a.csv') as a -> select({x: x})\na -> save('a.csv')");
        // The definition named "a" is found in the first chain; a function name such as select is
        // not a definition name.
        Found found = pipeline.findDefinition("a").get();
        assertSame(pipeline.getFirst(), found.getChain());
        assertFalse(pipeline.findDefinition("select").isPresent());
        assertSame(pipeline.getLast(), pipeline.find(step -> step instanceof StepReference).get().getChain());
        assertEquals(3, pipeline.findAll((chain, step) -> step instanceof StepDefinition).size());
        List<StepDefinition> definitions = new ArrayList<>();
        pipeline.stepDefinitionIterator().forEachRemaining(definitions::add);
        assertEquals(List.of("input", "select", "save"), idents(definitions));

        StepChain saveB = parse("a -> save('b.csv')").getFirst();
        // Replacing the last chain swaps in saveB, giving the same pipeline as parsing the edited
        // source.
        assertEquals(parse("input('a.csv') as a -> select({x: x})\na -> save('b.csv')"),
                pipeline.replace(pipeline.getLast(), saveB));
        assertEquals(3, pipeline.add(saveB).size());
        // Adding the two-chain pipeline to itself gives 4 chains, and the line below shows the
        // original still has 2.
        assertEquals(4, pipeline.add(pipeline).size());
        assertEquals(2, pipeline.size());
        // append adds saveB's steps to the end of the chain holding the found definition, after
        // its select.
        assertEquals(parse("input('a.csv') as a -> select({x: x}) -> a -> save('b.csv')\na -> save('a.csv')"),
                found.append(saveB));
    }

    @Test
    void findsAndReplacesParameters() {
        PipelineDeclaration pipeline = parse("input($file) as a -> select({x: x * $k, y: $k})\na -> save($file)");
        ParameterToken file = (ParameterToken) expr("$file");
        ParameterToken k = (ParameterToken) expr("$k");
        // Each parameter maps to the definitions using it; $k appears twice within select but
        // select is listed once.
        Map<ParameterToken, List<StepDefinition>> found = pipeline.findParameters();
        assertEquals(List.of("input", "save"), idents(found.get(file)));
        assertEquals(List.of("select"), idents(found.get(k)));

        // Only $file has a value; the result pairs the new pipeline with each unreplaced
        // occurrence, so $k is listed twice.
        Pair<PipelineDeclaration, List<ParameterToken>> replaced = pipeline.replaceParameters(
                Map.of(file, expr("'b.csv'")));
        assertEquals(parse("input('b.csv') as a -> select({x: x * $k, y: $k})\na -> save('b.csv')"),
                replaced.getLeft());
        assertEquals(List.of(k, k), replaced.getRight());

        List<ParameterToken> missing = new ArrayList<>();
        ParameterReplacer replacer = new ParameterReplacer(Map.of(file, expr("1 + 2")));
        // The replacer rebuilds the expression, substituting $file and adding each token it cannot
        // replace to missing.
        Expression call = expr("f($file, [$k])").accept(replacer, missing);
        assertEquals("f(1 + 2, [$k])", call.toSource());
        assertEquals(List.of(k), missing);
    }

    @Test
    void checksNamesAndCycles() {
        // a feeds j both directly and through select_1: a diamond, not a cycle
        PipelineDeclaration valid = parse("input('a.csv') as s -> select({x: x}) as a -> select({y: x}) "
                + "-> join(on: 'x') as j\na -> j.rhs");
        // Named steps use their `as` names; the unnamed select gets "select_1".
        Function<StepDeclaration, String> names = valid.getStepNameFunction(StepNamingPolicy.DEFAULT);
        assertEquals(List.of("s", "a", "select_1", "j"), valid.getFirst().getSteps().stream().map(names).toList());
        // The reference j.rhs gets the name of the step it refers to, j.
        assertEquals("j", names.apply(valid.getLast().getLast()));
        // A valid pipeline comes back as the same instance.
        assertSame(valid, check(valid).get());

        Problem redefined = check(parse("input('a.csv') as a\ninput('b.csv') as a")).getProblems().get(0);
        assertEquals("stepRedefinition", redefined.getCode().name());
        // The arguments are the name and both definitions' locations; column 19 is where "a"
        // follows "as " on each line.
        assertEquals(List.of("a", new SourceLocation(1, 19), new SourceLocation(2, 19)), redefined.getArguments());

        Problem cycled = check(parse("a -> b\nb -> a")).getProblems().get(0);
        assertEquals("cycleDetected", cycled.getCode().name());
        assertEquals(List.of("b -> a", new SourceLocation(2, 3), "a", new SourceLocation(1, 1)),
                cycled.getArguments());

        // line 2's link equals line 3's first link, yet the cycle through line 3 is still searched
        Problem afterEqual = check(parse("input('x') as a\na -> select({x: 1}) -> save('o.csv')\n"
                + "a -> select({x: 1}) -> a")).getProblems().get(0);
        assertEquals(List.of("select({x: 1}) -> a", new SourceLocation(3, 21), "a", new SourceLocation(3, 1)),
                afterEqual.getArguments());
    }
}
