package nz.org.telbero.pipeline.ast;

/**
 * The base of the pipeline tree's nodes. toString and toSource are built by the append methods,
 * so a node prints its children by appending them to the same builder.
 */
public abstract class BaseExpr implements PipelineExpression {

    protected abstract void appendString(StringBuilder appendTo);

    protected abstract void appendSource(StringBuilder appendTo);

    @Override
    public String toSource() {
        StringBuilder builder = new StringBuilder();
        appendSource(builder);
        return builder.toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        appendString(builder);
        return builder.toString();
    }
}
