package nz.org.telbero.engine.function;

import java.util.List;

import nz.org.telbero.engine.rl.RealizationContext;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ast.FunctionCall;

/**
 * A function that works out for itself, from the types of the arguments in a call, the function
 * that runs for that call. Its id is its class name in lower case unless it is given one.
 */
public abstract class BaseRealizableFunction implements IdentifiedFunction {

    protected final ArgumentList arguments;
    private final Type returnType;
    private String id = getClass().getSimpleName().toLowerCase();

    protected BaseRealizableFunction(ArgumentList arguments, Type returnType) {
        this.arguments = arguments;
        this.returnType = returnType;
    }

    public abstract ResultOrProblems<TelberoFunction> realize(RealizationContext context, FunctionCall functionCall,
            List<Type> givenTypes);

    public BaseRealizableFunction identifiedAs(String newId) {
        this.id = newId;
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public List<Type> getArgumentTypes() {
        return arguments.getArgumentTypes();
    }

    @Override
    public Type getReturnType() {
        return returnType;
    }

    /**
     * Only the function realize gives can be called.
     */
    @Override
    public Object call(List<Object> args) {
        throw new IllegalStateException(id + " must be realized for its argument types before it is called");
    }

    @Override
    public String toString() {
        return id;
    }
}
