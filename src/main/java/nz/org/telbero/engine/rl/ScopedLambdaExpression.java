package nz.org.telbero.engine.rl;

import lombok.RequiredArgsConstructor;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.rl.ast.Lambda;

/**
 * The value of a lambda passed to a function: the lambda and the input it was written against,
 * whose members its body may read.
 */
@RequiredArgsConstructor
public class ScopedLambdaExpression {

    private final Lambda lambda;
    private final Object scope;

    /**
     * A tuple of the calling scope type holding the scope's values; the caller sets the arguments.
     */
    public Tuple buildCallingScope(Struct scopeType) {
        Tuple tuple = new Tuple(scopeType);
        if (scope instanceof Tuple outer) {
            outer.getStruct().getMembers().stream().filter(m -> scopeType.getEntry(m.getKey()) != null)
                    .forEach(m -> tuple.set(scopeType.getEntry(m.getKey()), outer.fetch(m.getIndex())));
        }
        return tuple;
    }

    @Override
    public String toString() {
        return lambda.toSource();
    }
}
