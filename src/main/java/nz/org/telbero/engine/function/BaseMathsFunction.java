package nz.org.telbero.engine.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

/**
 * The base of the maths functions. A function's id is its class name in lower case unless it
 * gives its own.
 */
public abstract class BaseMathsFunction implements IdentifiedFunction {

    protected String description;

    @Override
    public String getId() {
        return getClass().getSimpleName().toLowerCase();
    }

    /**
     * Arguments named arg1, arg2, ... after the argument types, for a function that declares no
     * names.
     */
    public ArgumentList getArguments() {
        List<Object> namesAndTypes = new ArrayList<>();
        for (Type type : getArgumentTypes()) {
            namesAndTypes.add("arg" + (namesAndTypes.size() / 2 + 1));
            namesAndTypes.add(type);
        }
        return ArgumentList.create(namesAndTypes.toArray());
    }

    /**
     * Read through getArguments, so a subclass may call it while its own fields are set up.
     */
    protected List<Type> getTypesFromArguments() {
        return getArguments().getArgumentTypes();
    }

    /**
     * An alternative taking exactly these argument types and running this function's call.
     */
    protected TelberoFunction wrapping(Type... argumentTypes) {
        return TelberoFunction.create(this, List.of(argumentTypes), getReturnType(), args -> call(args.asList()));
    }

    /**
     * An overloaded function without a call of its own runs the alternative whose argument types
     * are those of the values.
     */
    @Override
    public Object call(List<Object> args) {
        List<Type> given = args.stream()
                .map(a -> Optional.ofNullable(a).flatMap(v -> Types.fromJavaTypeOptional(v.getClass())).orElse(Types.ANYTHING))
                .toList();
        List<TelberoFunction> alternatives = this instanceof OverloadedFunction o ? o.getAlternatives() : List.of();
        return alternatives.stream().filter(f -> f.getArgumentTypes().equals(given)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(getId() + " does not take " + given))
                .call(args);
    }

    @Override
    public String toString() {
        return getId();
    }
}
