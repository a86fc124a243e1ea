/*
 * Implements PipelineOutputStores with no members of its own.
 */
package nz.org.telbero.engine.output;

public class DefaultPipelineOutputStores implements PipelineOutputStores {
}
