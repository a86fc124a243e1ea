package nz.org.telbero.engine.function;

import java.util.List;

import lombok.RequiredArgsConstructor;
import nz.org.telbero.engine.types.Type;

/**
 * A function the expression language can call: it takes arguments of its argument types and
 * gives a value of its return type.
 */
public interface TelberoFunction {

    Object call(List<Object> args);

    List<Type> getArgumentTypes();

    Type getReturnType();

    /**
     * The values a call was given, each read as the type its use needs.
     */
    @RequiredArgsConstructor
    final class CallArgs {
        private final List<Object> values;

        @SuppressWarnings("unchecked")
        public <T> T get(int index) {
            return (T) values.get(index);
        }

        public List<Object> asList() {
            return values;
        }
    }

    interface Body {
        Object call(CallArgs args);
    }

    /**
     * A function made by another for the argument types it was given, e.g. when it is realized.
     */
    static TelberoFunction create(TelberoFunction owner, List<Type> argumentTypes, Type returnType, Body body) {
        return new TelberoFunction() {
            @Override
            public Object call(List<Object> args) {
                return body.call(new CallArgs(args));
            }

            @Override
            public List<Type> getArgumentTypes() {
                return argumentTypes;
            }

            @Override
            public Type getReturnType() {
                return returnType;
            }

            @Override
            public String toString() {
                return owner + argumentTypes.toString() + " -> " + returnType;
            }
        };
    }
}
