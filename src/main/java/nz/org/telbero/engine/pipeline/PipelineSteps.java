package nz.org.telbero.engine.pipeline;

/**
 * The kinds of step pipelines can use. None are defined yet.
 */
public class PipelineSteps {
}
