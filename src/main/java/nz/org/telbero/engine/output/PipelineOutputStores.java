package nz.org.telbero.engine.output;

/**
 * Where pipelines can store their results.
 */
public interface PipelineOutputStores {
}
