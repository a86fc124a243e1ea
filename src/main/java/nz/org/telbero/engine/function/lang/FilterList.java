package nz.org.telbero.engine.function.lang;

import java.util.ArrayList;
import java.util.List;

import nz.org.telbero.engine.ArgsProblems;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.BaseRealizableFunction;
import nz.org.telbero.engine.function.FunctionArgument;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.problem.ProblemFactory;
import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.rl.RealizedExpression;
import nz.org.telbero.engine.rl.ScopedLambdaExpression;
import nz.org.telbero.engine.types.LambdaType;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.ScopedLambdaType;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemException;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ast.ExpressionProblems;
import nz.org.telbero.rl.ast.FunctionCall;
import nz.org.telbero.rl.ast.Lambda;

/**
 * Filter the list so only those elements for which lambda evaluates to true remain
 *
 */
public class FilterList extends BaseRealizableFunction {
    
    /**
     * Problems specific to filter. They are raised when the test lambda does not give a boolean.
     */
    public interface LocalProblems extends ProblemFactory {
       Problem testLambdaRequireBooleanResult(Type suppliedType);
    }
    
    public static final LocalProblems LOCAL_PROBLEMS = Problems.get(LocalProblems.class);

    /**
     * The list may hold nullable members. The test is a lambda whose single parameter is bound to
     * each element in turn.
     */
    public FilterList() {
        super(ArgumentList.fromArray(new FunctionArgument("list", RSList.create(Nullable.ANYTHING)),
                new FunctionArgument("test", new LambdaType("list_element"))),
                RSList.LIST_ANYTHING);
    }

    @Override
    public ResultOrProblems<TelberoFunction> realize(RealizationContext context, FunctionCall functionCall,
            List<Type> givenArgumentTypes) {

        return ProblemException.catching(() -> {
            // The count is checked first so the get(0) and get(1) lookups below stay in range.
            if (this.arguments.size() != givenArgumentTypes.size()) {
                throw new ProblemException(ArgsProblems.get().wrongNumber(arguments.size(), givenArgumentTypes.size()));
            }

            // check we have a list passed as the first argument
            Type memberType = givenArgumentTypes.get(0).findAllowNull(RSList.class)
                    .map(a -> a.getMemberType())
                    .orElseThrow(() -> new ProblemException(
                            ArgsProblems.mismatch(this.arguments.get(0), givenArgumentTypes.get(0))));
            // and a lambda taking one argument returning a boolean as the second

            ScopedLambdaType lambdaType = givenArgumentTypes.get(1)
                    .find(ScopedLambdaType.class)
                    .orElseThrow(() -> new ProblemException(
                            ArgsProblems.mismatch(this.arguments.get(1), givenArgumentTypes.get(1))));

            // Filter binds exactly one element per call, so a lambda with any other number of
            // parameters is rejected at realization.
            if (lambdaType.getArity() != 1) {
                throw new ProblemException(ExpressionProblems.get().lambdaArityError(
                        functionCall.getArguments().get(1).getExpression(), lambdaType.getArity(), 1));
            }

            // This cast assumes that an argument whose type is a ScopedLambdaType is written as a
            // Lambda expression.
            Lambda lambda = (Lambda) functionCall.getArguments().get(1).getExpression();

            // we are calling a lambda that takes one element - filter(myList, element => do something to element);
            // we need to give the element a bindable name that is visible inside the lambda
            Struct lambdaScopeType = lambdaType.buildCallingScopeType(memberType);

            // and realize the underlying expression in the lambda calling scope

            RealizedExpression realizedExp = context.getExpressionRealizer()
                    .realize(lambdaScopeType, lambda.getExpression())
                    .getOrThrow((List<Problem> problems) -> ExpressionProblems.get()
                    .failedToRealize(lambda.getExpression(), lambdaScopeType).withChildren(problems));
            
            // A nullable boolean result is accepted because nullability is stripped. Any other
            // result type is rejected here, so the Boolean cast during evaluation only ever sees
            // boolean results.
            if (Nullable.strip(realizedExp.getResultType())!=Types.BOOLEAN)
            {
            	throw new ProblemException(LOCAL_PROBLEMS.testLambdaRequireBooleanResult(realizedExp.getResultType()));
            }

            // The return type is the given list type, because filtering removes elements but never
            // changes their type.
            return TelberoFunction.create(this, givenArgumentTypes, givenArgumentTypes.get(0), args -> {

                List<?> list = args.get(0);
                // A null list gives null, not an empty list.
                if (list == null) {
                    return null;
                }

                ScopedLambdaExpression givenLambda = args.get(1);

                // One scope tuple is built per call and reused for every element; each pass
                // overwrites the bound member.
                Tuple lambdaScope = givenLambda.buildCallingScope(lambdaScopeType);

                // we have the lambda and the list
                // now we need to get the tuple name we will bind each element to
                Struct.StructMember listElementDestMember = lambdaScopeType.getEntry(lambdaType.getArgs().get(0));

                // The capacity is the input size, the most elements the result can hold.
                List<Object> newList = new ArrayList<Object>(list.size());
                // Kept elements stay in their original order, and a duplicate is kept each time it
                // passes.
                for (Object o : list) {

                    // bind the element to the accessed member of the lambda scope tuple
                    lambdaScope.set(listElementDestMember, o);

                    // call the lambda and see if the result was true
                    Boolean test = (Boolean) realizedExp.evaluate(lambdaScope);
                    if (test != null && test) // req'd so nulls are excluded
                        newList.add(o);
                }

                // An empty input, or one where nothing passes, gives an empty list rather than
                // null.
                return newList;
            });

        });
    }
}
