package nz.org.telbero.problem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.problem.ProblemFactory;

public final class Problems {

    private Problems() {
    }

    /**
     * The problem an exception carries, or an error made from its message.
     */
    public static Problem caught(Throwable e) {
        if (e instanceof TelberoException te) {
            return te.getProblem();
        }
        if (e instanceof ProblemException pe) {
            return pe.getProblem();
        }
        return Problem.error(e, "%s", e.getMessage() == null ? e.toString() : e.getMessage());
    }

    public static Problem foundWith(Object thing, Problem... children) {
        return foundWith(thing, Arrays.asList(children));
    }

    /**
     * For example foundWith(Config.class, "file:/p/project.ini", problem) reads "Problems found
     * with Config 'file:/p/project.ini'".
     */
    public static Problem foundWith(Class<?> thingType, String id, Problem... children) {
        return Problem.composite(Arrays.asList(children), "Problems found with %s '%s'",
                thingType.getSimpleName(), id).affecting(id);
    }

    public static Problem foundWith(Object thing, List<Problem> children) {
        return Problem.composite(children, "Problems found with %s", thing).affecting(thing);
    }

    /**
     * Implements a problem factory interface. Each abstract method gives an error whose code is
     * the method's name and whose arguments are the call's; a default method runs as written.
     */
    public static <T extends ProblemFactory> T get(Class<T> factory) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            return Problem.error(method::getName, args == null ? new Object[0] : args);
        };
        return factory.cast(Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[] {factory}, handler));
    }
}
