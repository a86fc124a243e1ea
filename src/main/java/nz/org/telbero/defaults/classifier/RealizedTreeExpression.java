/*
 * Realizes a classifier branch's result from its declaration. A simple expression is realized
 * against the input type and wrapped; a struct expression realizes each member recursively and
 * combines their types into a struct. Member problems are filed under the member's identifier. Any
 * error fails the whole build, while warnings come back alongside the result.
 */
package nz.org.telbero.defaults.classifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import nz.org.telbero.defaults.classifier.AST.ExpressionDecl;
import nz.org.telbero.defaults.classifier.AST.SimpleExpression;
import nz.org.telbero.defaults.classifier.AST.StructExpression;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.rl.ExpressionRealizer;
import nz.org.telbero.engine.rl.RealizedExpression;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * The realized result of a classifier branch: one expression, or a struct of named ones whose
 * values make a tuple.
 */
public class RealizedTreeExpression {

    /**
     * No result; it evaluates to null.
     */
    public static final RealizedTreeExpression EMPTY = new RealizedTreeExpression(Nullable.ANYTHING, input -> null);

    /**
     * A parent struct reads this as the type of the member this expression fills.
     */
    private final Type resultType;
    private final Function<Object, Object> body;

    private RealizedTreeExpression(Type resultType, Function<Object, Object> body) {
        this.resultType = resultType;
        this.body = body;
    }

    public static ResultOrProblems<RealizedTreeExpression> build(ExpressionRealizer realizer, ExpressionDecl decl,
            Type inputType) {
        if (decl instanceof SimpleExpression simple) {
            // A failed realization passes through map unchanged, carrying its problems.
            return realizer.realize(inputType, simple.built)
                    .map(realized -> new RealizedTreeExpression(realized.getResultType(), realized::evaluate));
        }
        List<Problem> problems = new ArrayList<>();
        List<RealizedTreeExpression> members = new ArrayList<>();
        Struct.StructBuilder builder = Struct.builder();
        // Any declaration that is not simple is taken to be a struct expression.
        for (ExpressionDecl member : ((StructExpression) decl).members) {
            ResultOrProblems<RealizedTreeExpression> built = build(realizer, member, inputType);
            if (built.hasProblems()) {
                problems.add(Problems.foundWith(member.getIdentifier(), built.getProblems()));
            }
            // Every member keeps a slot, failed ones included, so positions line up with the
            // struct members used when evaluating.
            members.add(built.getWithProblemsIgnored());
            // A member with no result is typed Nullable.ANYTHING so the struct still gets an entry
            // for it.
            builder.add(member.getIdentifier().value, built.isPresent() ? built.get().resultType : Nullable.ANYTHING);
        }
        ResultOrProblems<Struct> struct = builder.buildOr();
        problems.addAll(struct.getProblems());
        // Warnings alone do not stop the build; they are returned with the result.
        if (Problem.hasErrors(problems)) {
            return ResultOrProblems.failed(problems);
        }
        return ResultOrProblems.of(new RealizedTreeExpression(struct.get(), input -> {
            // A fresh tuple is made on each evaluation, so results are never shared between calls.
            Tuple tuple = new Tuple(struct.get());
            // Each member receives the same input; the member at index 1 fills the struct entry at
            // index 1.
            struct.get().getMembers().forEach(m -> tuple.set(m, members.get(m.getIndex()).evaluate(input)));
            return tuple;
        }), problems);
    }

    public Object evaluate(Object input) {
        return body.apply(input);
    }

    @Override
    public String toString() {
        return "RealizedTreeExpression(" + resultType + ")";
    }
}
