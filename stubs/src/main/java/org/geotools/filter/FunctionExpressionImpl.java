// Stands in for GeoTools: the base of function expressions, holding the name and the parameters.
package org.geotools.filter;

import java.util.ArrayList;
import java.util.List;
import org.geotools.api.filter.capability.FunctionName;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.Function;

public abstract class FunctionExpressionImpl extends Node implements Function {
    private final FunctionName functionName;
    private List<Expression> parameters = new ArrayList<>();

    protected FunctionExpressionImpl(FunctionName functionName) {
        this.functionName = functionName;
    }

    public String getName() { return functionName.getName(); }
    public FunctionName getFunctionName() { return functionName; }
    public List<Expression> getParameters() { return parameters; }
    /**
     * GeoTools throws when the list size differs from the declared argument count; this stub
     * accepts any size.
     */
    public void setParameters(List<Expression> parameters) { this.parameters = new ArrayList<>(parameters); }
    public Expression getExpression(int index) { return parameters.get(index); }
    public Object accept(ExpressionVisitor visitor, Object extraData) { return visitor.visit(this, extraData); }

    @Override
    Object[] parts() { return new Object[] {getName(), parameters}; }
}
