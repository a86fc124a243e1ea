package nz.org.telbero;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * The class given as type argument number index to the nearest parameterized superclass of
     * clazz, e.g. index 1 of {@code class A extends B<String, Integer>} is Integer.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> findParameterClass(Class<?> clazz, int index) {
        Type superclass = clazz.getGenericSuperclass();
        while (!(superclass instanceof ParameterizedType)) {
            superclass = ((Class<?>) superclass).getGenericSuperclass();
        }
        Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[index];
        if (argument instanceof ParameterizedType parameterized) {
            argument = parameterized.getRawType();
        }
        return (Class<T>) argument;
    }
}
