/*
 * Reports how many elements a list holds, as an integer. realize first checks the argument count,
 * then confirms the single argument is a list type once any nullable wrapper is stripped, and only
 * then builds the runtime function that reads the list's size.
 */
package nz.org.telbero.engine.function.lang;

import java.util.List;

import nz.org.telbero.engine.ArgsProblems;
import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.BaseRealizableFunction;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.problem.ProblemException;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ast.FunctionCall;

/**
 * Gives the length or size of a list
 * 
 *
 */
public class ListLength extends BaseRealizableFunction {

	public ListLength() {
		super(ArgumentList.create("list", RSList.LIST_ANYTHING), Types.INTEGER);
	}
	
	@Override
	public ResultOrProblems<TelberoFunction> realize(RealizationContext context
			, FunctionCall functionCall, List<Type> givenTypes) {
		if (givenTypes.size()!=arguments.size())
		{
			return ResultOrProblems.failed(ArgsProblems.get().wrongNumber(arguments.size(), givenTypes.size()));
		}
		
		return ProblemException.catching(()->{
			// The result is discarded; findOrThrow is called only so that a non-list argument
			// raises a ProblemException, which catching turns into a failed result.
			Types.findOrThrow(functionCall.getArguments().get(0), RSList.LIST_ANYTHING, Nullable.strip(givenTypes.get(0)));
			// size() returns an int, which is widened to long to match the INTEGER return type.
			return TelberoFunction.create
					(this, givenTypes, Types.INTEGER, args->(long)args.<List<?>>get(0).size());
		}
				);
		
	}
	
	

}
