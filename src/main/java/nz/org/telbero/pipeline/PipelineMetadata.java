package nz.org.telbero.pipeline;

/**
 * What is known of a pipeline besides its steps. Nothing is yet, so every pipeline is ANONYMOUS.
 */
public final class PipelineMetadata {

    public static final PipelineMetadata ANONYMOUS = new PipelineMetadata();

    private PipelineMetadata() {
    }
}
