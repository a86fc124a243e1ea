package nz.org.telbero.problem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import nz.org.telbero.engine.TelberoException;

/**
 * A value, or the problems that stopped it being made. A value may also travel with problems,
 * usually warnings.
 */
public final class ResultOrProblems<T> {

    private final T value;
    private final List<Problem> problems;

    private ResultOrProblems(T value, List<Problem> problems) {
        this.value = value;
        this.problems = List.copyOf(problems);
    }

    public static <T> ResultOrProblems<T> of(T value) {
        return of(value, List.of());
    }

    public static <T> ResultOrProblems<T> of(T value, List<Problem> problems) {
        return new ResultOrProblems<>(value, problems);
    }

    public static <T> ResultOrProblems<T> failed(Problem problem) {
        return failed(List.of(problem));
    }

    public static <T> ResultOrProblems<T> failed(List<Problem> problems) {
        return new ResultOrProblems<>(null, problems);
    }

    public boolean isPresent() {
        return value != null;
    }

    public boolean hasProblems() {
        return !problems.isEmpty();
    }

    public List<Problem> getProblems() {
        return problems;
    }

    /**
     * The value, whatever problems came with it. Throws when there is none.
     */
    public T get() {
        if (value == null) {
            throw new TelberoException(Problem.composite(problems, "No result"));
        }
        return value;
    }

    /**
     * The value, or null when there is none.
     */
    public T getWithProblemsIgnored() {
        return value;
    }

    public T orElse(T other) {
        return value == null ? other : value;
    }

    /**
     * The value, or a ProblemException with the problem made from the problems.
     */
    public T getOrThrow(Function<List<Problem>, Problem> toProblem) throws ProblemException {
        if (value == null) {
            throw new ProblemException(toProblem.apply(problems));
        }
        return value;
    }

    public <U> ResultOrProblems<U> map(Function<? super T, ? extends U> mapper) {
        return value == null ? failed(problems) : of(mapper.apply(value), problems);
    }

    /**
     * A failed result stays failed; otherwise the function's result comes back with this one's
     * problems ahead of its own.
     */
    public <U> ResultOrProblems<U> flatMap(Function<? super T, ResultOrProblems<U>> mapper) {
        if (value == null) {
            return failed(problems);
        }
        ResultOrProblems<U> mapped = mapper.apply(value);
        List<Problem> all = new ArrayList<>(problems);
        all.addAll(mapped.problems);
        return new ResultOrProblems<>(mapped.value, all);
    }

    /**
     * As flatMap, but the function is handed this result's problems and decides what to keep.
     */
    public <U> ResultOrProblems<U> flatMap(BiFunction<? super T, List<Problem>, ResultOrProblems<U>> mapper) {
        return value == null ? failed(problems) : mapper.apply(value, problems);
    }

    /**
     * Hands every problem that is not an error to the consumer and returns this result without
     * them.
     */
    public ResultOrProblems<T> drainWarnings(Consumer<Problem> consumer) {
        problems.stream().filter(p -> !p.isError()).forEach(consumer);
        return new ResultOrProblems<>(value, problems.stream().filter(Problem::isError).toList());
    }

    @Override
    public String toString() {
        return value == null ? "Failed" + problems : "Result(" + value + ", " + problems + ")";
    }
}
