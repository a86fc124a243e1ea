package nz.org.telbero.rl.ast;

/**
 * Visits every node of a tree, children in source order, and returns the data it was given.
 * Subclasses override the visits they care about.
 */
public abstract class MinimalVisitor<T> implements ExpressionVisitor<T, T> {

    @Override
    public T visit(Constant constant, T data) {
        return data;
    }

    @Override
    public T visit(PropertyAccess propertyAccess, T data) {
        return data;
    }

    @Override
    public T visit(BinaryOperation operation, T data) {
        operation.getLhs().accept(this, data);
        operation.getRhs().accept(this, data);
        return data;
    }

    @Override
    public T visit(UnaryOperation operation, T data) {
        operation.getOperand().accept(this, data);
        return data;
    }

    @Override
    public T visit(FunctionCall functionCall, T data) {
        functionCall.getArguments().forEach(a -> a.getExpression().accept(this, data));
        return data;
    }

    @Override
    public T visit(Lambda lambda, T data) {
        lambda.getExpression().accept(this, data);
        return data;
    }

    @Override
    public T visit(ListDeclaration list, T data) {
        list.getElements().forEach(e -> e.accept(this, data));
        return data;
    }

    @Override
    public T visit(StructDeclaration struct, T data) {
        struct.getMembers().forEach(m -> m.getValue().accept(this, data));
        return data;
    }

    @Override
    public T visit(ParameterToken parameterToken, T data) {
        return data;
    }

    @Override
    public T visit(BracketedExpression bracketed, T data) {
        bracketed.getExpression().accept(this, data);
        return data;
    }
}
