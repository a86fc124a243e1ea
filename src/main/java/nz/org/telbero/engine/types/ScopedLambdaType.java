package nz.org.telbero.engine.types;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import nz.org.telbero.engine.rl.ScopedLambdaExpression;

/**
 * The type of a lambda passed to a function: its argument names and the type of the scope it was
 * written in, whose members its body may read besides its arguments.
 */
@EqualsAndHashCode
public class ScopedLambdaType implements Type {

    @Getter
    private final List<String> args;
    private final Type scopeType;

    public ScopedLambdaType(List<String> args, Type scopeType) {
        this.args = args;
        this.scopeType = scopeType;
    }

    public int getArity() {
        return args.size();
    }

    /**
     * The type the body is realized against: the scope's members, then the arguments with the
     * types given, in order. An argument hides a scope member of the same name.
     */
    public Struct buildCallingScopeType(Type... argTypes) {
        Struct.StructBuilder builder = Struct.builder();
        scopeType.find(Struct.class).ifPresent(scope -> scope.getMembers().stream()
                .filter(m -> !args.contains(m.getKey()))
                .forEach(m -> builder.add(m.getKey(), m.getType())));
        for (int i = 0; i < args.size(); i++) {
            builder.add(args.get(i), argTypes[i]);
        }
        return builder.build();
    }

    @Override
    public Class<?> internalType() {
        return ScopedLambdaExpression.class;
    }

    @Override
    public String toString() {
        return "lambda(" + String.join(", ", args) + ")";
    }
}
