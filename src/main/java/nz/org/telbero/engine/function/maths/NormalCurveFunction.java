/*
 * Evaluates a caller-chosen function of a normal distribution at a point. Each call builds a fresh
 * distribution from the mean and standard deviation arguments and hands it, together with x, to
 * the functor supplied at construction; the id is also supplied there and reported by getId.
 */
package nz.org.telbero.engine.function.maths;

import java.util.List;
import java.util.function.BiFunction;

import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.BaseMathsFunction;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;

public class NormalCurveFunction extends BaseMathsFunction {

    /**
     * Receives the distribution and x and returns the result, such as a density or a cumulative
     * probability, depending on what the creator passes.
     */
    private BiFunction<AbstractRealDistribution, Double, Double> functor;
    private String id;

    public NormalCurveFunction(String id, BiFunction<AbstractRealDistribution, Double, Double> functor) {
        this.id = id;
        this.description = "";
        this.functor = functor;
    }

    @Override
    public Object call(List<Object> args) {
        // Argument order follows arguments: x, then mean, then stddev. Commons Math throws an
        // exception for a standard deviation that is not strictly positive.
        NormalDistribution dist = new NormalDistribution((Double) args.get(1), (Double) args.get(2));
        return functor.apply(dist, (Double) args.get(0));
    }

    public BiFunction<AbstractRealDistribution, Double, Double> getFunctor() {
        return functor;
    }

    @Override
    public String getId() {
        return id;
    }

    private final ArgumentList arguments = ArgumentList.create("x", Types.FLOATING, "mean", Types.FLOATING, "stddev",
            Types.FLOATING);
    @Override
    public ArgumentList getArguments() {
        return arguments;
    }

    private final List<Type> argumentTypes = getTypesFromArguments();
    @Override
    public List<Type> getArgumentTypes() {
        return argumentTypes;
    }

    private final Type returnType = Types.FLOATING;
    @Override
    public Type getReturnType() {
        return returnType;
    }
}
