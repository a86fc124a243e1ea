package nz.org.telbero.engine.util;

import com.google.common.base.CaseFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.bind.JavaParameterSet;
import nz.org.telbero.engine.bind.Parameter;
import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.FunctionArgument;
import nz.org.telbero.engine.problem.GeneralProblems;
import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.types.WithinSet;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemException;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ast.FunctionCall;

/**
 * Maps an options class's binding parameters to a struct-typed function argument, and binds a
 * constant struct value back onto that class.
 */
public class FunctionCallOptions {

	public static final String OPTIONS_ARG_NAME = "options";
	/**
	 * Case format given to JavaParameterSet for option names. Struct member keys and the keys
	 * accepted in bindOptions both follow it.
	 */
	public static final CaseFormat OPTONS_NAME_CASE = CaseFormat.LOWER_UNDERSCORE;
	
	/**
	 * Arguments for "options", e.g.
	 * generateLines(80, "seed"=1234)
	 * 
	 * @return
	 */
	public static <T> FunctionArgument options(Class<T> optionsClass) {
		return options(OPTIONS_ARG_NAME, optionsClass);
	}
	
	public static <T> FunctionArgument options(String optionsArgName, Class<T> optionsClass) {
		return new FunctionArgument(optionsArgName, optionsToStruct(optionsClass));
	}

	
	/**
	 * Represent an "options" concept as a struct, built from the java binding
	 * parameters of the options class (with lower_underscore member names)
	 * 
	 * @return
	 */
	public static <T> Struct optionsToStruct(Class<T> optionsClass) {
		Struct.StructBuilder builder = Struct.builder();
		
		JavaParameterSet<T> parameterSet = JavaParameterSet.fromBindingClass(optionsClass, OPTONS_NAME_CASE);
		for (Parameter param : parameterSet.getDeclared()) {			
			Type memberType;
			Class<?> parameterType = param.getType();
			// Enums become a WithinSet of their constants and Object becomes anything. Every other
			// parameter type must have a type mapping, or Optional.get throws
			// NoSuchElementException.
			if (parameterType.isEnum()) {
				memberType = WithinSet.fromEnum(parameterType);
			}
			else if (parameterType == Object.class) {
				memberType = Types.ANYTHING;
			}
			else {
				memberType = Types.fromJavaTypeOptional(parameterType).get();
			}
			// A multi-valued parameter becomes a list of its member type.
			if (param.isMany()) {
				memberType = RSList.create(memberType);
			}
			builder.add(param.getName(), memberType);
		}
		return builder.build();
	}
	

    /**
     * Returns a tuple with optional parameters that can be used for parsing additional function arguments.
     * @return tuple with optional parameters
     */
    public static Optional<ResultOrProblems<Tuple>> bindTuple(RealizationContext context, ArgumentList argList,
			FunctionCall functionCall) {
    	
    	return bindTuple(OPTIONS_ARG_NAME, context, argList, functionCall);
    }

    /**
     * Returns a tuple with optional parameters that can be used for parsing additional function arguments.
     * @return tuple with optional parameters
     */
    public static Optional<ResultOrProblems<Tuple>> bindTuple(String optionsArgName, RealizationContext context, ArgumentList argList,
			FunctionCall functionCall) {
        // Precondition: the argument list must declare the options argument, e.g. through
        // options(). The returned Optional is empty when the call itself doesn't supply options.
        if(!argList.hasArgument(optionsArgName)) 
            throw new RuntimeException("cannot bindOptions when argList has no options");

        // The options must evaluate to a constant tuple of the declared struct type. Failure comes
        // back as problems inside the result.
        return  argList.getArgument(functionCall, optionsArgName)
                .map(arg -> arg.evaluateConstant(context, Tuple.class, argList.get(optionsArgName).getType()));
    }    
    
    /**
     * Bind a set of options from the named fields back to a java class.
	 * @param <T>
     * 
     * @param optionsClass
     * @param context
     * @param argList
     * @param functionCall
     * @return
     */
	public static <T> ResultOrProblems<T> bindOptions(Class<T> optionsClass, RealizationContext context, ArgumentList argList,
			FunctionCall functionCall) {
    	
    	return bindOptions(OPTIONS_ARG_NAME, optionsClass, context, argList, functionCall);
    }	
    
    /**
     * Bind a set of options from the named fields back to a java class.
	 * @param <T>
     * 
     * @param optionsArgName
     * @param optionsClass
     * @param context
     * @param argList
     * @param functionCall
     * @return
     */
	public static <T> ResultOrProblems<T> bindOptions(String optionsArgName, Class<T> optionsClass, RealizationContext context, ArgumentList argList,
			FunctionCall functionCall) {
    	
    	final JavaParameterSet<T> parameterSet = JavaParameterSet.fromBindingClass(optionsClass, OPTONS_NAME_CASE);
    	
    	// Both branches share this map; it stays empty when no options argument is given.
    	Map<String, List<?>> values = new HashMap<>();
    	return bindTuple(optionsArgName, context, argList, functionCall).map(t -> {
    		return t.flatMap(tuple -> {
    			tuple.toMap().entrySet().forEach(entry -> {
	            Object value = entry.getValue();
	            // Binding expects every value as a list. A list is passed as is so a many-valued
	            // parameter gets every element, and a scalar is wrapped as a one-element list.
	            if(value instanceof List) {
	            	values.put(entry.getKey(), (List<?>) value);
	            } else {
	            	values.put(entry.getKey(), List.of(value));
	            }
	        });

        	return parameterSet.bindToObject(context.getProject().newBindingContext(context), values).flatMap(bound-> {
        		// Check that the whole options set was bound by struct members
        		if(!bound.getExtraneous().isEmpty()) {
        			List<Problem> problems = new ArrayList<Problem>();
        			List<String> possible = optionsToStruct(optionsClass).getMemberKeys();
        			bound.getExtraneous().keySet().stream().forEach(key -> {
        				problems.add(GeneralProblems.get().notAnOption(key, optionsArgName, possible));
        			});
        			return ResultOrProblems.failed(problems);
        		}
        		return ResultOrProblems.of(bound.getBoundToObject());
        	});
    		});
    		
    	}).orElseGet(() -> {
    		// OK no explicit "options" case, bind the (empty) values directly so
    		// that any problems, e.g. missing required options, are returned here.
        	return parameterSet.bindToObject(context.getProject().newBindingContext(context), values).map(bound-> {
            	return bound.getBoundToObject();
        	});
    	});


    }
	
	public static <T> T bindOptionsOrThrow(Class<T> optionsClass, RealizationContext context, ArgumentList argList,
			FunctionCall functionCall) throws ProblemException {

		// Any problems are grouped under the "options" name and thrown as a ProblemException.
		return bindOptions(optionsClass, context, argList, functionCall)
				.getOrThrow(problems -> Problems.foundWith(OPTIONS_ARG_NAME, problems));

	}
}
