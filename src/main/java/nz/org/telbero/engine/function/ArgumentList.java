/*
 * Describes a function's declared arguments as an ordered list of name and type pairs, with
 * equality by contents. Callers look arguments up by position or name. getArgument matches a
 * call's given arguments to a declared name, first by keyword and then by position.
 */
package nz.org.telbero.engine.function;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.rl.ast.FunctionCall;

/**
 * The arguments a function declares, in order.
 */
@EqualsAndHashCode
public class ArgumentList {

    /**
     * Declaration order matters: getArgumentTypes and the positional fallback in getArgument both
     * rely on it.
     */
    private final List<FunctionArgument> arguments;

    private ArgumentList(List<FunctionArgument> arguments) {
        this.arguments = arguments;
    }

    /**
     * From names and types in turn, e.g. create("x", Types.FLOATING, "base", Types.FLOATING).
     */
    public static ArgumentList create(Object... namesAndTypes) {
        List<FunctionArgument> arguments = new ArrayList<>();
        // Reads the varargs two at a time. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name, and a wrong element type throws ClassCastException.
        for (int i = 0; i < namesAndTypes.length; i += 2) {
            arguments.add(new FunctionArgument((String) namesAndTypes[i], (Type) namesAndTypes[i + 1]));
        }
        return new ArgumentList(arguments);
    }

    public static ArgumentList fromArray(FunctionArgument... arguments) {
        // Arrays.asList is fixed-size and backed by the caller's array.
        return new ArgumentList(Arrays.asList(arguments));
    }

    public int size() {
        return arguments.size();
    }

    public FunctionArgument get(int index) {
        return arguments.get(index);
    }

    /**
     * The argument with the name, or null.
     */
    public FunctionArgument get(String name) {
        // With duplicate names, the first declared one wins.
        return arguments.stream().filter(a -> a.getName().equals(name)).findFirst().orElse(null);
    }

    public boolean hasArgument(String name) {
        return get(name) != null;
    }

    public List<Type> getArgumentTypes() {
        return arguments.stream().map(FunctionArgument::getType).toList();
    }

    /**
     * The argument the call gives for the named one: its keyword argument, else the unnamed
     * argument in its place.
     */
    public Optional<FunctionCall.Argument> getArgument(FunctionCall call, String name) {
        List<FunctionCall.Argument> given = call.getArguments();
        Optional<FunctionCall.Argument> keyword = given.stream()
                .filter(a -> a.getName().equals(Optional.of(name))).findFirst();
        // An undeclared name makes get return null, and indexOf(null) gives -1. In that case only
        // a keyword match can be returned.
        int index = arguments.indexOf(get(name));
        if (keyword.isPresent() || index < 0 || index >= given.size()) {
            return keyword;
        }
        // The positional value counts only if it has no name. For (x, base), f(2, base=10) gives
        // x=2 from index 0 and base by keyword, while f(base=10) gives nothing for x.
        return Optional.of(given.get(index)).filter(a -> a.getName().isEmpty());
    }

    @Override
    public String toString() {
        return arguments.toString();
    }
}
