package nz.org.telbero.config;

import java.util.List;
import java.util.Optional;

import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;

public interface ConfigSection {

    String getName();

    /**
     * Every value of the key in order, or null when the key is missing.
     */
    List<String> getAll(String key);

    /**
     * The key's single value; a problem when it has several. Empty when the key is missing.
     */
    default Optional<ResultOrProblems<String>> getOne(String key) {
        List<String> values = getAll(key);
        if (values == null) {
            return Optional.empty();
        }
        return Optional.of(values.size() == 1 ? ResultOrProblems.of(values.get(0))
                : ResultOrProblems.failed(Problem.error("'%s' in section [%s] has %d values, expected one",
                        key, getName(), values.size())));
    }
}
