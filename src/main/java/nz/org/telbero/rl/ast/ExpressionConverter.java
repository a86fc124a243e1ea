package nz.org.telbero.rl.ast;

import java.util.List;

/**
 * Rebuilds each node from its converted children, passing data down unchanged. Leaves are kept
 * as they are. Subclasses override the visits whose nodes they replace.
 */
public class ExpressionConverter<T> implements ExpressionVisitor<Expression, T> {

    @Override
    public Expression visit(Constant constant, T data) {
        return constant;
    }

    @Override
    public Expression visit(PropertyAccess propertyAccess, T data) {
        return propertyAccess;
    }

    @Override
    public Expression visit(BinaryOperation operation, T data) {
        return new BinaryOperation(operation.getLhs().accept(this, data), operation.getOperator(),
                operation.getRhs().accept(this, data));
    }

    @Override
    public Expression visit(UnaryOperation operation, T data) {
        return new UnaryOperation(operation.getOperator(), operation.getOperand().accept(this, data));
    }

    @Override
    public Expression visit(FunctionCall functionCall, T data) {
        return new FunctionCall(functionCall.getIdentifier(), functionCall.getArguments().stream()
                .map(a -> new FunctionCall.Argument(a.getKeyword(), a.getExpression().accept(this, data))).toList(),
                functionCall.getClose());
    }

    @Override
    public Expression visit(Lambda lambda, T data) {
        return new Lambda(lambda.getStart(), lambda.getArgs(), lambda.getExpression().accept(this, data));
    }

    @Override
    public Expression visit(ListDeclaration list, T data) {
        List<Expression> elements = list.getElements().stream().map(e -> e.accept(this, data)).toList();
        return new ListDeclaration(list.getOpen(), elements, list.getClose());
    }

    @Override
    public Expression visit(StructDeclaration struct, T data) {
        return new StructDeclaration(struct.getOpen(), struct.getMembers().stream()
                .map(m -> new StructDeclaration.Member(m.getKey(), m.getValue().accept(this, data))).toList(),
                struct.getClose());
    }

    @Override
    public Expression visit(ParameterToken parameterToken, T data) {
        return parameterToken;
    }

    @Override
    public Expression visit(BracketedExpression bracketed, T data) {
        return new BracketedExpression(bracketed.getOpen(), bracketed.getExpression().accept(this, data),
                bracketed.getClose());
    }
}
