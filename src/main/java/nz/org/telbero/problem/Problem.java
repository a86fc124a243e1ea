package nz.org.telbero.problem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;

import lombok.Getter;

/**
 * Something wrong, or worth a warning, found while loading or running a project. A problem has
 * either a code or a printf-style message, the arguments for it, and may hold child problems, the
 * exception that caused it and the thing it affects. Problems are immutable; the with- methods
 * return a changed copy.
 */
@Getter
public class Problem {

    public enum Severity {
        INFO, WARNING, ERROR
    }

    private final Severity severity;
    private final ProblemCode code;
    private final String format;
    private final List<Object> arguments;
    private final List<Problem> children;
    private final Throwable exception;
    private final Object affected;

    protected Problem(Severity severity, ProblemCode code, String format, List<Object> arguments,
            List<Problem> children, Throwable exception, Object affected) {
        this.severity = severity;
        this.code = code;
        this.format = format;
        this.arguments = Collections.unmodifiableList(arguments);
        this.children = Collections.unmodifiableList(children);
        this.exception = exception;
        this.affected = affected;
    }

    protected Problem(Severity severity, String message) {
        this(severity, null, message, List.of(), List.of(), null, null);
    }

    public static Problem error(String format, Object... args) {
        return new Problem(Severity.ERROR, null, format, Arrays.asList(args), List.of(), null, null);
    }

    public static Problem error(Throwable cause, String format, Object... args) {
        return error(format, args).withException(cause);
    }

    public static Problem error(ProblemCode code, Object... args) {
        return new Problem(Severity.ERROR, code, null, Arrays.asList(args), List.of(), null, null);
    }

    public static Problem warning(String format, Object... args) {
        return new Problem(Severity.WARNING, null, format, Arrays.asList(args), List.of(), null, null);
    }

    /**
     * A problem that groups others. It is as severe as its worst child, or an error when it has
     * none.
     */
    public static Problem composite(List<Problem> children, String format, Object... args) {
        Severity worst = children.stream().map(Problem::getSeverity).max(Severity::compareTo)
                .orElse(Severity.ERROR);
        return new Problem(worst, null, format, Arrays.asList(args), children, null, null);
    }

    public static boolean hasErrors(List<Problem> problems) {
        return problems.stream().anyMatch(Problem::isError);
    }

    public boolean isError() {
        return severity == Severity.ERROR;
    }

    public Problem withChildren(Problem... newChildren) {
        return withChildren(Arrays.asList(newChildren));
    }

    public Problem withChildren(List<Problem> newChildren) {
        List<Problem> all = new ArrayList<>(children);
        all.addAll(newChildren);
        return new Problem(severity, code, format, arguments, all, exception, affected);
    }

    public Problem withException(Throwable newException) {
        return new Problem(severity, code, format, arguments, children, newException, affected);
    }

    public Problem affecting(Object thing) {
        return new Problem(severity, code, format, arguments, children, exception, thing);
    }

    /**
     * This problem's own message, without its children. A coded problem reads as its code and
     * arguments, e.g. "notFound(file:/p/project.ini)".
     */
    public String getMessage() {
        if (code != null) {
            return arguments.isEmpty() ? code.name() : code.name() + "(" + join(arguments) + ")";
        }
        if (arguments.isEmpty()) {
            return format;
        }
        try {
            return String.format(format, arguments.toArray());
        } catch (IllegalFormatException e) {
            return format + " " + arguments;
        }
    }

    private static String join(List<Object> args) {
        return String.join(", ", args.stream().map(String::valueOf).toList());
    }

    /**
     * The message, then each child on its own line, indented one step deeper than its parent.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getMessage());
        for (Problem child : children) {
            sb.append(System.lineSeparator()).append("  ")
                    .append(child.toString().replace(System.lineSeparator(), System.lineSeparator() + "  "));
        }
        return sb.toString();
    }
}
