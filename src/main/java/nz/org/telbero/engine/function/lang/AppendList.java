package nz.org.telbero.engine.function.lang;

import java.util.Arrays;
import java.util.List;

import nz.org.telbero.engine.ArgsProblems;
import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.BaseRealizableFunction;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.types.EmptyList;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.types.ancestor.AncestorType;
import nz.org.telbero.problem.ProblemException;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ast.FunctionCall;
import nz.org.telbero.util.ListUtils;

/**
 * Append an element to the given list
 * 
 *
 */
public class AppendList extends BaseRealizableFunction {

	public AppendList() {
		super(ArgumentList.create("list", Nullable.of(RSList.LIST_ANYTHING), "element", Nullable.ANYTHING),
				RSList.LIST_ANYTHING);

	}

	
	@Override
	public ResultOrProblems<TelberoFunction> realize(RealizationContext context, FunctionCall functionCall, 
			List<Type> givenTypes) {
		// The count is checked first so the get(0) and get(1) calls below stay in range; a wrong
		// count fails without throwing.
		if (givenTypes.size() != arguments.size()) {

			return ResultOrProblems.failed(ArgsProblems.get().wrongNumber(arguments.size(), givenTypes.size()));

		}

		return ProblemException.catching(() -> {
			Type appendToType = Nullable.strip(givenTypes.get(0));
			Type elementType = givenTypes.get(1);

			// if we are appending to the EMPTY_LIST type, we need to convert to a LIST[element type]

			if (appendToType == EmptyList.INSTANCE) {
				// An empty list type has no member type, so the result type comes from the element
				// alone. For example, appending 5 to [] gives the one-item list [5], typed as a
				// list of the element's type.
				return TelberoFunction.create(this, givenTypes, RSList.create(elementType), args -> {
					Object element = args.get(1);
					return Arrays.asList(element);
				});

			}

			else {

				// it cannot be null as the sub-type is not NullableType, so it can be cast to RSList

				RSList listType = (RSList) Types.findOrThrow(functionCall.getArguments().get(0), RSList.LIST_ANYTHING,
						appendToType);

				// compute the common-ancestor type of the list element type and the type of the element we are adding

				AncestorType ancestorType = context.getTypeSet()
						.computeAncestorType(listType.getContainedType(), elementType)
						.orElse(AncestorType.of(Types.ANYTHING));

				// the type of a list we are going to create

				RSList listReturnType = RSList.create(ancestorType.getType());

				// the common ancestor for the list being provided to us, and one we are going to return

				AncestorType listAncestorType = context.getTypeSet().computeAncestorType(listType, listReturnType)

						.orElse(AncestorType.of(RSList.LIST_ANYTHING));

				return TelberoFunction.create(this, givenTypes, listReturnType, args -> {
					List<?> list = args.get(0);
					// The element is converted to the common ancestor type so that it matches the
					// member type of the list this function returns.
					Object element = ancestorType.getConvert().apply(args.get(1));
					// The list argument is nullable, so a null list gives a one-item list instead
					// of failing.
					if (list == null)
						return Arrays.asList(element);

					// Existing members are converted to the ancestor list type so they match the
					// appended element and the declared return type.
					list = (List<?>) listAncestorType.getConvert().apply(list);

					return ListUtils.append(list, element);
				});

			}

		});

	}

}
