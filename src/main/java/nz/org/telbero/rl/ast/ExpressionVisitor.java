package nz.org.telbero.rl.ast;

public interface ExpressionVisitor<R, D> {

    R visit(Constant constant, D data);

    R visit(PropertyAccess propertyAccess, D data);

    R visit(BinaryOperation operation, D data);

    R visit(UnaryOperation operation, D data);

    R visit(FunctionCall functionCall, D data);

    R visit(Lambda lambda, D data);

    R visit(ListDeclaration list, D data);

    R visit(StructDeclaration struct, D data);

    R visit(ParameterToken parameterToken, D data);

    R visit(BracketedExpression bracketed, D data);
}
