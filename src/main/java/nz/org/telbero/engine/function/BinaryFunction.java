package nz.org.telbero.engine.function;

import java.util.List;
import java.util.function.BiFunction;

import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

/**
 * A function of two numbers whose classes, Long or Double, give its argument types. Each argument
 * is converted to its class before the body sees it.
 */
public class BinaryFunction implements TelberoFunction {

    private final List<Class<?>> argumentClasses;
    private final Type returnType;
    private final BiFunction<Object, Object, Object> body;

    @SuppressWarnings("unchecked")
    public <L, R> BinaryFunction(Class<L> left, Class<R> right, Type returnType, BiFunction<L, R, Object> body) {
        this.argumentClasses = List.of(left, right);
        this.returnType = returnType;
        this.body = (BiFunction<Object, Object, Object>) body;
    }

    @Override
    public Object call(List<Object> args) {
        return body.apply(convert(args.get(0), argumentClasses.get(0)), convert(args.get(1), argumentClasses.get(1)));
    }

    private static Object convert(Object value, Class<?> to) {
        return to == Double.class ? ((Number) value).doubleValue() : value;
    }

    @Override
    public List<Type> getArgumentTypes() {
        return argumentClasses.stream().map(Types::fromJavaType).toList();
    }

    @Override
    public Type getReturnType() {
        return returnType;
    }
}
