/*
 * Checks a GeoTools filter against a struct's types, gathering every problem it finds, and works
 * out the result type of a filter expression. validateFilter walks the filter tree with an
 * anonymous FilterVisitor. And, Or and Not recurse into their children. Comparison, null, like,
 * spatial and temporal nodes pass each operand expression to validateExpression, and Id filters
 * are recorded as unsupported. validateExpression walks the expression with an anonymous
 * ExpressionVisitor that returns a Type for each node: TypedExpression nodes report their own
 * type, and arithmetic operand types are combined by a fixed ranking. Each call builds its own
 * problem list and visitor, so calls share no state.
 */
package nz.org.telbero.engine.gt;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import nz.org.telbero.engine.Unchecked;
import nz.org.telbero.engine.expr.TypedExpression;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;

import org.geotools.api.filter.And;
import org.geotools.api.filter.BinaryComparisonOperator;
import org.geotools.api.filter.BinaryLogicOperator;
import org.geotools.api.filter.ExcludeFilter;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterVisitor;
import org.geotools.api.filter.Id;
import org.geotools.api.filter.IncludeFilter;
import org.geotools.api.filter.Not;
import org.geotools.api.filter.Or;
import org.geotools.api.filter.PropertyIsBetween;
import org.geotools.api.filter.PropertyIsEqualTo;
import org.geotools.api.filter.PropertyIsGreaterThan;
import org.geotools.api.filter.PropertyIsGreaterThanOrEqualTo;
import org.geotools.api.filter.PropertyIsLessThan;
import org.geotools.api.filter.PropertyIsLessThanOrEqualTo;
import org.geotools.api.filter.PropertyIsLike;
import org.geotools.api.filter.PropertyIsNil;
import org.geotools.api.filter.PropertyIsNotEqualTo;
import org.geotools.api.filter.PropertyIsNull;
import org.geotools.api.filter.expression.Add;
import org.geotools.api.filter.expression.BinaryExpression;
import org.geotools.api.filter.expression.Divide;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.Function;
import org.geotools.api.filter.expression.Literal;
import org.geotools.api.filter.expression.Multiply;
import org.geotools.api.filter.expression.NilExpression;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.api.filter.expression.Subtract;
import org.geotools.api.filter.spatial.BBOX;
import org.geotools.api.filter.spatial.Beyond;
import org.geotools.api.filter.spatial.BinarySpatialOperator;
import org.geotools.api.filter.spatial.Contains;
import org.geotools.api.filter.spatial.Crosses;
import org.geotools.api.filter.spatial.DWithin;
import org.geotools.api.filter.spatial.Disjoint;
import org.geotools.api.filter.spatial.Equals;
import org.geotools.api.filter.spatial.Intersects;
import org.geotools.api.filter.spatial.Overlaps;
import org.geotools.api.filter.spatial.Touches;
import org.geotools.api.filter.spatial.Within;
import org.geotools.api.filter.temporal.After;
import org.geotools.api.filter.temporal.AnyInteracts;
import org.geotools.api.filter.temporal.Before;
import org.geotools.api.filter.temporal.Begins;
import org.geotools.api.filter.temporal.BegunBy;
import org.geotools.api.filter.temporal.BinaryTemporalOperator;
import org.geotools.api.filter.temporal.During;
import org.geotools.api.filter.temporal.EndedBy;
import org.geotools.api.filter.temporal.Ends;
import org.geotools.api.filter.temporal.Meets;
import org.geotools.api.filter.temporal.MetBy;
import org.geotools.api.filter.temporal.OverlappedBy;
import org.geotools.api.filter.temporal.TContains;
import org.geotools.api.filter.temporal.TEquals;
import org.geotools.api.filter.temporal.TOverlaps;

public class FilterValidator {

    /**
     * The class has no fields and each call builds its own list and visitors, so this one instance
     * carries nothing from one call to the next.
     */
    public static final FilterValidator INSTANCE = new FilterValidator();

    /**
     * Returns every problem found, in the order the tree is visited; the list is empty when no
     * operand reports a problem and no Id filter is met. The visitors' return values are discarded
     * and only the list is returned. The struct is passed on as the scope type for each operand
     * expression.
     */
    public List<Problem> validateFilter(Struct struct, Filter filter) {
        List<Problem> problems = new ArrayList<>();

        // One visitor instance handles the whole tree, because logic operators hand this same
        // visitor to their children, so every problem ends up in the one list.
        filter.accept(new FilterVisitor() {
            @Override
            public Object visitNullFilter(Object o) {
                // A null filter has no operands, so it adds no problems.
                return null;
            }

            private Object unsupported(Object filter) {
                // Records an Unchecked problem that names the filter, for filter kinds that have
                // no expression to type-check here.
                problems.add(new Unchecked("Unsupported filter - " + filter));
                return null;
            }

            @Override
            public Object visit(TOverlaps overlaps, Object o) {
                return check(overlaps);
            }

            private Boolean check(BinaryTemporalOperator filter) {
                // Problems from each operand are appended even when validateExpression failed,
                // because only getProblems is read and the returned type is dropped.
                problems.addAll(validateExpression(struct, filter.getExpression1()).getProblems());
                problems.addAll(validateExpression(struct, filter.getExpression2()).getProblems());
                return null;
            }

            @Override
            public Object visit(TEquals equals, Object o) {
                return check(equals);
            }

            @Override
            public Object visit(TContains contains, Object o) {
                return check(contains);
            }

            @Override
            public Object visit(OverlappedBy overlappedBy, Object o) {
                return check(overlappedBy);
            }

            @Override
            public Object visit(MetBy metBy, Object o) {
                return check(metBy);
            }

            @Override
            public Object visit(Meets meets, Object o) {
                return check(meets);
            }

            @Override
            public Object visit(Ends ends, Object o) {
                return check(ends);
            }

            @Override
            public Object visit(EndedBy endedBy, Object o) {
                return check(endedBy);
            }

            @Override
            public Object visit(During during, Object o) {
                return check(during);
            }

            @Override
            public Object visit(BegunBy begunBy, Object o) {
                return check(begunBy);
            }

            @Override
            public Object visit(Begins begins, Object o) {
                return check(begins);
            }

            @Override
            public Object visit(Before before, Object o) {
                return check(before);
            }

            @Override
            public Object visit(AnyInteracts anyInteracts, Object o) {
                return check(anyInteracts);
            }

            @Override
            public Object visit(After after, Object o) {
                return check(after);
            }

            @Override
            public Object visit(Within filter, Object o) {
                return check(filter);
            }

            // Java picks among the check overloads by the static type of the argument, so each
            // visit method must pass its own concrete filter type to reach the temporal, spatial,
            // comparison or logic version.
            private Object check(BinarySpatialOperator filter) {
                problems.addAll(validateExpression(struct, filter.getExpression1()).getProblems());
                problems.addAll(validateExpression(struct, filter.getExpression2()).getProblems());
                return null;
            }

            @Override
            public Object visit(Touches filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(Overlaps filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(Intersects filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(Equals filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(DWithin filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(Disjoint filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(Crosses filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(Contains filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(Beyond filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(BBOX filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(PropertyIsNil filter, Object o) {
                // Nil and null tests have a single operand, so only that expression is typed.
                problems.addAll(validateExpression(struct, filter.getExpression()).getProblems());
                return null;
            }

            @Override
            public Object visit(PropertyIsNull filter, Object o) {
                problems.addAll(validateExpression(struct, filter.getExpression()).getProblems());
                return null;
            }

            @Override
            public Object visit(PropertyIsLike filter, Object o) {
                //not handling regex (escape char or single/multi char)
                problems.addAll(validateExpression(struct, filter.getExpression()).getProblems());
                return null;
            }

            @Override
            public Object visit(PropertyIsLessThanOrEqualTo filter, Object o) {
                return check(filter);
            }

            // Both sides of a comparison are typed on their own; the two resulting types are not
            // compared with each other here.
            private Object check(BinaryComparisonOperator filter) {
                problems.addAll(validateExpression(struct, filter.getExpression1()).getProblems());
                problems.addAll(validateExpression(struct, filter.getExpression2()).getProblems());
                return null;
            }

            @Override
            public Object visit(PropertyIsLessThan filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(PropertyIsGreaterThanOrEqualTo filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(PropertyIsGreaterThan filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(PropertyIsNotEqualTo filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(PropertyIsEqualTo filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(PropertyIsBetween filter, Object o) {
                // Validates the expression under test through validateExpression.
                problems.addAll(validateExpression(struct, filter.getExpression()).getProblems());
                return null;
            }

            @Override
            public Object visit(Or filter, Object o) {
                return check(filter);
            }

            private Object check(BinaryLogicOperator filter) {
                // Children are visited in order with this same visitor, so nested And, Or and Not
                // trees are walked depth first and their problems are appended in child order; an
                // empty child list adds nothing.
                for (Filter child : filter.getChildren()) {
                    child.accept(this, null);
                }
                return null;
            }

            @Override
            public Object visit(Not filter, Object o) {
                // Negation does not change the operand types, so the inner filter is checked as it
                // stands.
                return filter.getFilter().accept(this, null);
            }

            @Override
            public Object visit(Id filter, Object o) {
                // An Id filter selects features by identifier and has no expression to type, so it
                // is reported instead of checked.
                return unsupported(filter);
            }

            @Override
            public Object visit(And filter, Object o) {
                return check(filter);
            }

            @Override
            public Object visit(IncludeFilter filter, Object o) {
                // The returned value is ignored by validateFilter; include and exclude filters add
                // no problems.
                return Boolean.TRUE;
            }

            @Override
            public Object visit(ExcludeFilter filter, Object o) {
                return Boolean.TRUE;
            }

        }, null);

        return problems;
    }

    /**
     * Works out the type an expression yields when evaluated against the given scope type,
     * collecting problems along the way. If any collected problem is an error, the result fails
     * and carries the problems. Otherwise it holds the type together with the non-error problems.
     * Leaves that cannot be typed resolve to Types.ANYTHING.
     */
    public ResultOrProblems<Type> validateExpression(Type type, Expression expression) {
        List<Problem> problems = new ArrayList<>();

        // Every visit returns a Type, which is why the result of accept is cast; nested nodes are
        // evaluated by calling accept with this same visitor.
        Type returnType = (Type) expression.accept(new ExpressionVisitor() {

            @Override
            public Object visit(Subtract expression, Object o) {
                return check(expression);
            }

            // The list is a field of the anonymous visitor, so each validateExpression call builds
            // its own copy.
            private List<Type> typeRanking = Lists.newArrayList(Types.ANYTHING, Types.INTEGER, Types.FLOATING, Types.DECIMAL); //in rank order - last is the one that will be returned if both expressions exist in the list but better rank

            // Both operands are evaluated first, left then right, so the left operand's problems
            // come before the right's; then the operand type with the higher rank is kept.
            private Object check(BinaryExpression expression) {
                Type t1 = (Type) expression.getExpression1().accept(this, null);
                Type t2 = (Type) expression.getExpression2().accept(this, null);

                // Worked example: INTEGER (1) minus DECIMAL (3) is -2, so DECIMAL wins. On equal
                // ranks, or when both types are unlisted, the difference is 0 and t1 wins. An unlisted
                // t1 (-1) against ANYTHING (0) gives -1, so ANYTHING is returned.
                int rankDifference = typeRanking.indexOf(t1) - typeRanking.indexOf(t2);
                if (rankDifference >= 0) { //TODO possibly assumes the expressions come together?
                    return t1; //not sure of a better way to work this out
                }
                return t2;
            }

            @Override
            public Object visit(PropertyName expression, Object o) {
                // Only a TypedExpression can be resolved against the scope type. A plain
                // PropertyName, or a typed one whose evaluation produced no type, becomes ANYTHING
                // so that checking can go on after its problems are recorded.
                if (expression instanceof TypedExpression) { //TODO - this better handle for all instances of checking evaluateType
                    ResultOrProblems<Type> typeResult = ((TypedExpression) expression).evaluateType(type);
                    problems.addAll(typeResult.getProblems());
                    if (typeResult.isPresent()) {
                        return typeResult.get();
                    }
                }
                return Types.ANYTHING;
            }

            @Override
            public Object visit(Multiply expression, Object o) {
                return check(expression);
            }

            @Override
            public Object visit(Literal expression, Object o) {
                // Uses the same fallback as property names: the literal's own evaluated type if it
                // has one, otherwise ANYTHING.
                if (expression instanceof TypedExpression) { //TODO - this better handle for all instances of checking evaluateType
                    ResultOrProblems<Type> typeResult = ((TypedExpression) expression).evaluateType(type);
                    problems.addAll(typeResult.getProblems());
                    if (typeResult.isPresent()) {
                        return typeResult.get();
                    }
                }
                return Types.ANYTHING;
            }

            @Override
            public Object visit(Function expression, Object o) {
                // A typed function reports its own type. When that evaluation yields no type,
                // control falls through to the declared return type without visiting the
                // parameters.
                if (expression instanceof TypedExpression) { //TODO - this better handle for all instances of checking evaluateType
                    ResultOrProblems<Type> typeResult = ((TypedExpression) expression).evaluateType(type);
                    problems.addAll(typeResult.getProblems());
                    if (typeResult.isPresent()) {
                        return typeResult.get();
                    }
                } else {
                    // The parameters of an untyped function are visited only to gather their
                    // problems; the types they return are dropped.
                    for (Expression child : expression.getParameters()) {
                        child.accept(this, null);
                    }
                }

                return findReturnType(expression);
            }

            // Maps the function's declared return class to an engine type. It uses Object.class
            // when the function has no name descriptor or no declared return, and falls back to
            // ANYTHING when Types has no mapping for the class.
            private Type findReturnType(Function expression) {
                Class<?> functionReturnClass = Object.class;
                if (expression.getFunctionName() != null && expression.getFunctionName().getReturn() != null) {
                    functionReturnClass = expression.getFunctionName().getReturn().getType();
                }

                //check if function is if_then_else - and if so use deeper inspection for return types
                if (expression.getName().equals("if_then_else")) {
                    return findIfThenElseReturnType(expression);
                } else {
                    return Types.fromJavaTypeOptional(functionReturnClass).orElse(Types.ANYTHING);
                }
            }

            // Expects at least three parameters, the condition followed by the then and else
            // expressions; with fewer, List.get throws IndexOutOfBoundsException. The condition
            // itself is not visited here.
            private Type findIfThenElseReturnType(Function expression) {
                Expression thenExpression = expression.getParameters().get(1);
                Expression elseExpression = expression.getParameters().get(2);

                Type foundThen = (Type) thenExpression.accept(this, null);
                Type foundElse = (Type) elseExpression.accept(this, null);

                if (foundThen.equals(foundElse)) {
                    // When the branch types are identical, including identical nullability, that
                    // type is returned unchanged.
                    return foundThen;
                } else {
                    // Either branch's nullability makes the result nullable. Example: then
                    // FLOATING with else Nullable(INTEGER) unwraps to different types, so the
                    // result is Nullable.of(ANYTHING). Then Nullable(INTEGER) with else INTEGER
                    // yields Nullable(INTEGER).
                    Type notNullable = (Nullable.unwrap(foundThen).equals(Nullable.unwrap(foundElse))) ? foundElse : Types.ANYTHING;
                    return foundThen.find(Nullable.class).or(() -> foundElse.find(Nullable.class)).map((n) -> Nullable.of(notNullable)).orElse(notNullable);
                }
            }

            @Override
            public Object visit(Divide expression, Object o) {
                check(expression); //will still want to do checking of sub-expression types - but will need to return floating - as technically divide can have dec or int
                return Types.FLOATING;
            }

            @Override
            public Object visit(Add expression, Object o) {
                return check(expression);
            }

            @Override
            public Object visit(NilExpression expression, Object o) {
                // A nil expression has no type of its own.
                return Types.ANYTHING;
            }

        }, null);

        // Only error-level problems turn the result into a failure; other problems travel with the
        // typed result.
        if (Problem.hasErrors(problems)) {
            return ResultOrProblems.failed(problems);
        } else {
            return ResultOrProblems.of(returnType, problems);
        }
    }

}
