package nz.org.telbero.engine.expr;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.geotools.api.filter.expression.Expression;
import org.geotools.filter.FunctionExpressionImpl;
import org.geotools.filter.capability.FunctionNameImpl;

import nz.org.telbero.engine.ArgsProblems;
import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.function.OverloadedFunction;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * A GeoTools function that calls a telbero function. The function comes from the supplier when it
 * is first needed, so an unknown one fails then rather than when the expression is built.
 */
public class TelberoFunctionExpression extends FunctionExpressionImpl implements TypedExpression {

    private final Supplier<TelberoFunction> supplier;
    private TelberoFunction function;

    public TelberoFunctionExpression(String name, Supplier<TelberoFunction> supplier, List<Expression> parameters) {
        super(new FunctionNameImpl(name, parameters.size()));
        this.supplier = supplier;
        setParameters(parameters);
    }

    public TelberoFunction getFunction() {
        if (function == null) {
            function = supplier.get();
        }
        return function;
    }

    /**
     * Each parameter is evaluated as the Java class of its argument type, e.g. an integer literal
     * as a Double for a floating argument.
     */
    @Override
    public Object evaluate(Object object) {
        TelberoFunction called = getFunction();
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < getParameters().size(); i++) {
            args.add(getExpression(i).evaluate(object, called.getArgumentTypes().get(i).internalType()));
        }
        return called.call(args);
    }

    /**
     * The return type, failing with the problems of the parameters that are typed expressions,
     * typed against the same source type, and with a parameter count other than the argument
     * count that no alternative of an overloaded function takes either.
     */
    @Override
    public ResultOrProblems<Type> evaluateType(Type sourceType) {
        try {
            List<Problem> problems = new ArrayList<>();
            for (Expression parameter : getParameters()) {
                if (parameter instanceof TypedExpression typed) {
                    problems.addAll(typed.evaluateType(sourceType).getProblems());
                }
            }
            int expected = getFunction().getArgumentTypes().size();
            boolean alternativeTakes = getFunction() instanceof OverloadedFunction overloaded
                    && overloaded.getAlternatives().stream()
                            .anyMatch(alternative -> alternative.getArgumentTypes().size() == getParameters().size());
            if (expected != getParameters().size() && !alternativeTakes) {
                problems.add(ArgsProblems.get().wrongNumber(expected, getParameters().size()));
            }
            return Problem.hasErrors(problems) ? ResultOrProblems.failed(problems)
                    : ResultOrProblems.of(getFunction().getReturnType(), problems);
        } catch (TelberoException e) {
            return ResultOrProblems.failed(Problems.caught(e));
        }
    }
}
