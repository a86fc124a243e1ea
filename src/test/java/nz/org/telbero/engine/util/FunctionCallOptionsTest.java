/*
 * Binds a plain class's public fields from the `options` struct argument of a parsed function
 * call, and describes that class as a struct type. `ARGS` declares an integer `x` plus the options
 * argument made from `Options`. `bind` parses a call and binds it against `ARGS`; field
 * initializers in `Options` act as defaults for members the call leaves out. Unknown members
 * produce a `notAnOption` problem, either returned or, through `bindOptionsOrThrow`, thrown
 * wrapped under a problem for the options argument.
 */
package nz.org.telbero.engine.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.DefaultEngine;
import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.FunctionArgument;
import nz.org.telbero.engine.rl.DefaultRealizationContext;
import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemException;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ExpressionParser;
import nz.org.telbero.rl.ast.FunctionCall;

class FunctionCallOptionsTest {

    /**
     * An enum field is described as text restricted to its constant names.
     */
    public enum Mode { FAST, SLOW }

    public static class Options {
        public long randomSeed = 1;
        public String label = "none";
        public Mode mode = Mode.SLOW;
        public List<Double> weights = List.of();
        public int digits = 0;
    }

    static final RealizationContext CONTEXT = new DefaultRealizationContext(new DefaultEngine().emptyProject());
    static final ArgumentList ARGS = ArgumentList.fromArray(new FunctionArgument("x", Types.INTEGER),
            FunctionCallOptions.options(Options.class));

    private static ResultOrProblems<Options> bind(String call) {
        return FunctionCallOptions.bindOptions(Options.class, CONTEXT, ARGS,
                (FunctionCall) ExpressionParser.INSTANCE.parse(call));
    }

    @Test
    void describesOptionsAsAStruct() {
        // Field names become snake_case (randomSeed to random_seed) and keep declaration order;
        // the enum appears as text[FAST, SLOW].
        assertEquals("struct(random_seed: integer, label: text, mode: text[FAST, SLOW], weights: list(floating), digits: integer)",
                FunctionCallOptions.optionsToStruct(Options.class).toString());
    }

    @Test
    void bindsOptionsFromACall() {
        // 2.0 binds to the long field as 2, 'fast' matches FAST despite its case, and [1, 2.5]
        // becomes a list of doubles.
        Options options = bind("f(1, options: {random_seed: 2.0, mode: 'fast', weights: [1, 2.5], digits: 1})").get();
        assertEquals(2, options.randomSeed);
        assertEquals(1, options.digits);
        assertEquals(Mode.FAST, options.mode);
        assertEquals(List.of(1.0, 2.5), options.weights);
        // label was not given in the call, so its initializer value remains.
        assertEquals("none", options.label);

        // With no options argument at all, every field keeps its initializer.
        Options defaults = bind("f(1)").get();
        assertEquals(1, defaults.randomSeed);
        assertEquals(Mode.SLOW, defaults.mode);
    }

    @Test
    void refusesUnknownOptions() {
        Problem unknown = bind("f(1, options: {colour: 'red'})").getProblems().get(0);
        assertEquals("notAnOption", unknown.getCode().name());
        // The problem's arguments are the unknown name, the argument it was found in, and the list
        // of valid option names.
        assertEquals(List.of("colour", "options", List.of("random_seed", "label", "mode", "weights", "digits")), unknown.getArguments());
        // An option value written as the name x rather than a literal fails to bind.
        assertFalse(bind("f(1, options: {random_seed: x})").isPresent());

        ProblemException thrown = assertThrows(ProblemException.class, () -> FunctionCallOptions.bindOptionsOrThrow(
                Options.class, CONTEXT, ARGS, (FunctionCall) ExpressionParser.INSTANCE.parse("f(1, options: {colour: 1})")));
        // The thrown problem is about the options argument, and the notAnOption problem is its
        // child.
        assertEquals("options", thrown.getProblem().getAffected());
        assertEquals("notAnOption", thrown.getProblem().getChildren().get(0).getCode().name());
    }
}
