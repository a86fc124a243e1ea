/*
 * A GeoTools literal that also carries a telbero Type, so evaluateType can answer without
 * evaluating anything and regardless of the source type. The one-argument constructor derives the
 * type from the value's runtime class and so needs a non-null value; the two-argument form takes
 * the type as given.
 */
package nz.org.telbero.engine.expr;

import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.problem.ResultOrProblems;

import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.filter.LiteralExpressionImpl;

public class ConstantExpression extends LiteralExpressionImpl implements TypedExpression {
  private final Type type;
  
  public ConstantExpression(Object value) {
    super(value);
    type = Types.fromJavaType(value.getClass());
  }
  
  public ConstantExpression(Type type, Object value) {
    super(value);
    this.type = type;
  }
  
  
  @Override
  public Object accept(ExpressionVisitor visitor, Object extraData) {
    // Passes this object, so visitors see the ConstantExpression itself.
    return visitor.visit(this, extraData);
  }
  
  @Override
  public ResultOrProblems<Type> evaluateType(Type sourceType) {
    return ResultOrProblems.of(type);
  }
  
  public Type getType() {
    return type;
  }
}
