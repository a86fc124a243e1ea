package nz.org.telbero.engine.pipeline;

/**
 * Runs pipelines.
 */
public interface PipelineExecutor {
}
