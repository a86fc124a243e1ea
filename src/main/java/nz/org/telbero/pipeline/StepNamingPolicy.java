package nz.org.telbero.pipeline;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import nz.org.telbero.pipeline.ast.PipelineDeclaration;
import nz.org.telbero.pipeline.ast.StepDeclaration;
import nz.org.telbero.pipeline.ast.StepDefinition;

/**
 * How the steps of a pipeline are named.
 */
public interface StepNamingPolicy {

    /**
     * A named step by its name; an unnamed one by its step id and a counter in pipeline order,
     * e.g. select_1, select_2. Names are worked out once per pipeline, so a step keeps its number.
     */
    StepNamingPolicy DEFAULT = pipeline -> {
        Map<StepDefinition, String> names = new IdentityHashMap<>();
        Map<String, Integer> counters = new HashMap<>();
        pipeline.stepDefinitionIterator().forEachRemaining(defn -> names.put(defn, defn.getName()
                .orElseGet(() -> defn.getIdent() + "_" + counters.merge(defn.getIdent(), 1, Integer::sum))));
        return names::get;
    };

    Function<StepDefinition, String> getStepNameFunction(PipelineDeclaration pipeline);

    /**
     * Names every declaration: a definition as definitionNames does, a reference by the name it
     * refers to.
     */
    static Function<StepDeclaration, String> broaden(Function<StepDefinition, String> definitionNames) {
        return decl -> decl.isA(StepDefinition.class).map(definitionNames).orElseGet(decl::getIdent);
    }
}
