package nz.org.telbero.engine.sched;

import nz.org.telbero.engine.Engine;
import nz.org.telbero.engine.pipeline.PipelineExecutor;

/**
 * Runs pipelines with the engine it was made for.
 */
public class SchedulerBasedExecutor implements PipelineExecutor {

    private final Engine engine;

    /**
     * Only keeps the engine, which may still be setting itself up.
     */
    public SchedulerBasedExecutor(Engine engine) {
        this.engine = engine;
    }
}
