/*
 * Turns a parsed expression into a RealizedExpression, which pairs a result type with a function
 * that evaluates it on an input. realize dispatches to the visit method for the node type. Each
 * visit realizes its sub-expressions first, gathers their problems, and builds an evaluator only
 * when none failed. Function calls are looked up in the context's project function set, and their
 * keyword arguments are put in declared order. A candidate is then chosen by exact type match
 * before widened match, using conversions taken from the context's type set. Nullable types are
 * stripped for checking and reflected in the result type.
 */
package nz.org.telbero.engine.rl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

import nz.org.telbero.engine.ArgsProblems;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.expr.StructAccessExpression;
import nz.org.telbero.engine.function.ArgumentList;
import nz.org.telbero.engine.function.BaseMathsFunction;
import nz.org.telbero.engine.function.BaseRealizableFunction;
import nz.org.telbero.engine.function.IdentifiedFunction;
import nz.org.telbero.engine.function.OverloadedFunction;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.problem.GeneralProblems;
import nz.org.telbero.engine.types.EmptyList;
import nz.org.telbero.engine.types.LambdaType;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.ScopedLambdaType;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.types.ancestor.AncestorType;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.TokenTypes;
import nz.org.telbero.rl.ast.BinaryOperation;
import nz.org.telbero.rl.ast.BracketedExpression;
import nz.org.telbero.rl.ast.Constant;
import nz.org.telbero.rl.ast.Expression;
import nz.org.telbero.rl.ast.ExpressionProblems;
import nz.org.telbero.rl.ast.ExpressionVisitor;
import nz.org.telbero.rl.ast.FunctionCall;
import nz.org.telbero.rl.ast.Lambda;
import nz.org.telbero.rl.ast.ListDeclaration;
import nz.org.telbero.rl.ast.ParameterToken;
import nz.org.telbero.rl.ast.PropertyAccess;
import nz.org.telbero.rl.ast.StructDeclaration;
import nz.org.telbero.rl.ast.UnaryOperation;

/**
 * Realizes expressions with a context's functions and types. A problem is found with the smallest
 * part of the expression at fault. Nulls pass through operators: an operand that may be null makes
 * the result nullable, and a null operand gives null.
 */
public class DefaultExpressionRealizer implements ExpressionRealizer,
        ExpressionVisitor<ResultOrProblems<RealizedExpression>, Type> {

    /**
     * One problem factory shared by all realizers.
     */
    private static final ExpressionProblems PROBLEMS = ExpressionProblems.get();

    /**
     * Supplies both the project's function set and the type set that computes common ancestors and
     * widening conversions.
     */
    private final RealizationContext context;

    public DefaultExpressionRealizer(RealizationContext context) {
        this.context = context;
    }

    /**
     * A realized expression: its result type and how it evaluates.
     */
    private record Realized(Type resultType, Expression source, Function<Object, Object> body)
            implements RealizedExpression {
        @Override
        public Type getResultType() {
            return resultType;
        }

        @Override
        public Object evaluate(Object input) {
            // The body runs again on every evaluation, so sub-expressions are evaluated afresh for
            // each input.
            return body.apply(input);
        }

        @Override
        public String toString() {
            // Shows the source text of the node that was realized.
            return source.toSource();
        }
    }

    @Override
    public ResultOrProblems<RealizedExpression> realize(Type inputType, Expression expression) {
        // A null expression gives a failed result rather than a NullPointerException from accept.
        if (expression == null) {
            return ResultOrProblems.failed(Problem.error("There is no expression to realize"));
        }
        // Every visit receives the same input type, which is the type of the value evaluate will
        // later be given.
        return expression.accept(this, inputType);
    }

    private static ResultOrProblems<RealizedExpression> of(Type type, Expression source, Function<Object, Object> body) {
        return ResultOrProblems.of(new Realized(type, source, body));
    }

    /**
     * Wraps the problem with its node so the report points at that part of the expression.
     */
    private static ResultOrProblems<RealizedExpression> failed(Expression source, Problem problem) {
        return ResultOrProblems.failed(Problems.foundWith(source, problem));
    }

    /**
     * The parts realized, or every problem of those that failed.
     */
    private List<RealizedExpression> realizeAll(Type inputType, List<Expression> parts, List<Problem> problems) {
        List<RealizedExpression> realized = new ArrayList<>();
        // Realizes every part even after one fails, so all failures are reported together. Callers
        // must check the problems before using the returned list, as each caller here does.
        for (Expression part : parts) {
            ResultOrProblems<RealizedExpression> result = realize(inputType, part);
            problems.addAll(result.getProblems());
            realized.add(result.getWithProblemsIgnored());
        }
        return realized;
    }

    private static List<Object> evaluateAll(List<RealizedExpression> parts, Object input) {
        List<Object> values = new ArrayList<>();
        // Evaluates left to right, and null values are kept.
        parts.forEach(p -> values.add(p.evaluate(input)));
        return values;
    }

    @Override
    public ResultOrProblems<RealizedExpression> visit(Constant constant, Type inputType) {
        Object value = constant.getValue();
        // The type comes from the constant's Java class, and the value is captured once and
        // returned for every input.
        return of(Types.fromJavaType(value.getClass()), constant, input -> value);
    }

    @Override
    public ResultOrProblems<RealizedExpression> visit(PropertyAccess propertyAccess, Type inputType) {
        // The path is resolved against the input type now, so a missing member fails at
        // realization rather than at evaluation.
        StructAccessExpression access = new StructAccessExpression(propertyAccess.getPath().toArray(String[]::new));
        ResultOrProblems<Type> type = access.evaluateType(inputType);
        if (!type.isPresent()) {
            return ResultOrProblems.failed(List.of(Problems.foundWith(propertyAccess, type.getProblems())));
        }
        return of(type.get(), propertyAccess, access::evaluate);
    }

    @Override
    public ResultOrProblems<RealizedExpression> visit(ParameterToken parameterToken, Type inputType) {
        // A parameter should have been replaced before realization, so reaching one is always a
        // problem.
        return failed(parameterToken, PROBLEMS.parameterNotReplaced(parameterToken.getName()));
    }

    @Override
    public ResultOrProblems<RealizedExpression> visit(BracketedExpression bracketed, Type inputType) {
        // Brackets only group, so the inner expression's realization is used as it is, including
        // its source.
        return realize(inputType, bracketed.getExpression());
    }

    @Override
    public ResultOrProblems<RealizedExpression> visit(UnaryOperation operation, Type inputType) {
        // flatMap passes the operand's problems through unchanged.
        return realize(inputType, operation.getOperand()).flatMap(operand -> {
            // Stripping lets a nullable number pass the check. The result then keeps the operand's
            // own, possibly nullable, type.
            Type type = Nullable.strip(operand.getResultType());
            if (type != Types.INTEGER && type != Types.FLOATING) {
                return failed(operation, PROBLEMS.notApplicable(operation.getOperator().value, List.of(type)));
            }
            return of(operand.getResultType(), operation, input -> {
                Object value = operand.evaluate(input);
                // A Long is negated as a long, so -(Long.MIN_VALUE) wraps to itself. Anything else
                // is a Double or null, and null gives null.
                if (value instanceof Long l) {
                    return -l;
                }
                return value == null ? null : -(Double) value;
            });
        });
    }

    @Override
    public ResultOrProblems<RealizedExpression> visit(BinaryOperation operation, Type inputType) {
        List<Problem> problems = new ArrayList<>();
        // Both sides are realized even if the left one fails, so problems in both are reported.
        List<RealizedExpression> sides = realizeAll(inputType, List.of(operation.getLhs(), operation.getRhs()), problems);
        if (!problems.isEmpty()) {
            return ResultOrProblems.failed(problems);
        }
        RealizedExpression lhs = sides.get(0);
        RealizedExpression rhs = sides.get(1);
        Type left = Nullable.strip(lhs.getResultType());
        Type right = Nullable.strip(rhs.getResultType());
        // The result type is nullable when either operand's type is nullable.
        boolean nullable = Nullable.is(lhs.getResultType()) || Nullable.is(rhs.getResultType());
        boolean numbers = isNumber(left) && isNumber(right);
        TokenTypes operator = (TokenTypes) operation.getOperator().type;
        switch (operator) {
            case AND, OR:
                if (left == Types.BOOLEAN && right == Types.BOOLEAN) {
                    // Either operand gives the answer when it is false (for and) or true (for or);
                    // otherwise a null in either gives null.
                    Boolean decides = operator == TokenTypes.OR;
                    return of(Nullable.ifTrue(nullable, Types.BOOLEAN), operation, input -> {
                        Object a = lhs.evaluate(input);
                        // A deciding left value returns at once without evaluating the right side.
                        // For AND, false and x gives false even if x would fail.
                        if (decides.equals(a)) {
                            return a;
                        }
                        Object b = rhs.evaluate(input);
                        // Traced for AND: true and null gives null, null and false gives false,
                        // null and true gives null, and true and true gives true.
                        return decides.equals(b) || a != null && b != null ? b : null;
                    });
                }
                // Non-boolean operands fall through to the not-applicable problem at the end.
                break;
            case PLUS, MINUS, TIMES, DIVIDE:
                if (numbers) {
                    // The result is integer only when both sides are integer, so 7/2 gives 3,
                    // while 7/2.0 and 1+2.5 are computed as doubles, giving 3.5.
                    boolean integers = left == Types.INTEGER && right == Types.INTEGER;
                    return of(Nullable.ifTrue(nullable, integers ? Types.INTEGER : Types.FLOATING), operation, input -> {
                        Number a = (Number) lhs.evaluate(input);
                        Number b = (Number) rhs.evaluate(input);
                        // A null on either side gives null before any arithmetic is done.
                        if (a == null || b == null) {
                            return null;
                        }
                        // Long arithmetic wraps on overflow, truncates division toward zero, and
                        // throws ArithmeticException on division by zero. Double division by zero
                        // gives an infinity or NaN.
                        return integers ? (Object) arithmetic(operator, a.longValue(), b.longValue())
                                : (Object) arithmetic(operator, a.doubleValue(), b.doubleValue());
                    });
                }
                break;
            case EQUAL, NOT_EQUAL:
                // Equality accepts any operand types, and its result is never nullable: null
                // equals null is true, and null against a value is false.
                return of(Types.BOOLEAN, operation, input -> {
                    Object a = lhs.evaluate(input);
                    Object b = rhs.evaluate(input);
                    // When both static types are numbers and both values are present, they are
                    // compared as doubles, so 1 == 1.0 is true. Otherwise Objects.equals decides.
                    boolean equal = numbers && a != null && b != null
                            ? ((Number) a).doubleValue() == ((Number) b).doubleValue() : Objects.equals(a, b);
                    return equal == (operator == TokenTypes.EQUAL);
                });
            default:
                // The remaining operators are the orderings. They apply to two numbers or two
                // texts, and a null operand gives null.
                if (numbers || left == Types.TEXT && right == Types.TEXT) {
                    return of(Nullable.ifTrue(nullable, Types.BOOLEAN), operation, input -> {
                        Object a = lhs.evaluate(input);
                        Object b = rhs.evaluate(input);
                        if (a == null || b == null) {
                            return null;
                        }
                        // Numbers use Double.compare, which puts NaN above every other value and
                        // -0.0 below 0.0. Text uses String.compareTo, which compares UTF-16 code
                        // units.
                        int order = numbers ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                                : ((String) a).compareTo((String) b);
                        return switch (operator) {
                            case LESS -> order < 0;
                            case LESS_EQUAL -> order <= 0;
                            case GREATER -> order > 0;
                            // The default branch stands for the one remaining ordering,
                            // greater-or-equal.
                            default -> order >= 0;
                        };
                    });
                }
        }
        // Reached by a break or by operands that fit no case. The types reported here have their
        // nullability stripped.
        return failed(operation, PROBLEMS.notApplicable(operation.getOperator().value, List.of(left, right)));
    }

    private static boolean isNumber(Type type) {
        // Callers strip nullability first, because a nullable integer is not the same Type as
        // INTEGER.
        return type == Types.INTEGER || type == Types.FLOATING;
    }

    private static long arithmetic(TokenTypes operator, long a, long b) {
        return switch (operator) {
            case PLUS -> a + b;
            case MINUS -> a - b;
            case TIMES -> a * b;
            // The default covers DIVIDE, the only operator left when this is called.
            default -> a / b;
        };
    }

    private static double arithmetic(TokenTypes operator, double a, double b) {
        return switch (operator) {
            case PLUS -> a + b;
            case MINUS -> a - b;
            case TIMES -> a * b;
            // Covers DIVIDE as well.
            default -> a / b;
        };
    }

    /**
     * The members' nearest common type, ANYTHING when they have none; [] is the empty list.
     */
    @Override
    public ResultOrProblems<RealizedExpression> visit(ListDeclaration list, Type inputType) {
        List<Problem> problems = new ArrayList<>();
        List<RealizedExpression> elements = realizeAll(inputType, list.getElements(), problems);
        if (!problems.isEmpty()) {
            return ResultOrProblems.failed(problems);
        }
        // [] gets the EmptyList type, which conversion accepts for any list argument. Each
        // evaluation returns a new mutable list.
        if (elements.isEmpty()) {
            return of(EmptyList.INSTANCE, list, input -> new ArrayList<>());
        }
        Type memberType = elements.get(0).getResultType();
        // Folds the member types left to right. A pair with no common ancestor makes ANYTHING,
        // which then carries into the next step of the fold.
        for (RealizedExpression element : elements) {
            memberType = context.getTypeSet().computeAncestorType(memberType, element.getResultType())
                    .map(AncestorType::getType).orElse(Types.ANYTHING);
        }
        List<RealizedExpression> converted = new ArrayList<>();
        for (RealizedExpression element : elements) {
            // orElseThrow throws NoSuchElementException if the type set offers no conversion from
            // an element's type to the common type.
            Function<Object, Object> convert = conversion(memberType, element.getResultType()).orElseThrow();
            // Each element is wrapped to convert its own value, so every member of the list has
            // the common type.
            converted.add(new Realized(memberType, list, input -> convert.apply(element.evaluate(input))));
        }
        // Evaluation converts the elements one by one into a fresh list.
        return of(RSList.create(memberType), list, input -> evaluateAll(converted, input));
    }

    @Override
    public ResultOrProblems<RealizedExpression> visit(StructDeclaration struct, Type inputType) {
        List<Problem> problems = new ArrayList<>();
        List<RealizedExpression> values = realizeAll(inputType,
                struct.getMembers().stream().map(StructDeclaration.Member::getValue).toList(), problems);
        if (!problems.isEmpty()) {
            return ResultOrProblems.failed(problems);
        }
        // Member types come from the realized values, in declaration order. buildOr reports
        // whatever the builder rejects as problems on this node.
        Struct.StructBuilder builder = new Struct.StructBuilder(values.size());
        for (int i = 0; i < values.size(); i++) {
            builder.add(struct.getMembers().get(i).getName(), values.get(i).getResultType());
        }
        ResultOrProblems<Struct> type = builder.buildOr();
        if (!type.isPresent()) {
            return ResultOrProblems.failed(List.of(Problems.foundWith(struct, type.getProblems())));
        }
        return of(type.get(), struct, input -> {
            Tuple tuple = new Tuple(type.get());
            // Relies on each member's index matching the order the members were added, so the
            // index picks its realized value.
            type.get().getMembers().forEach(m -> tuple.set(m, values.get(m.getIndex()).evaluate(input)));
            return tuple;
        });
    }

    /**
     * A lambda given as an argument; the function it is given to realizes its body.
     */
    @Override
    public ResultOrProblems<RealizedExpression> visit(Lambda lambda, Type inputType) {
        // The body is not realized here. The type records the argument names and the enclosing
        // input type, and evaluation pairs the lambda with the current input for the function that
        // receives it.
        return of(new ScopedLambdaType(lambda.getArgNames(), inputType), lambda,
                input -> new ScopedLambdaExpression(lambda, input));
    }

    /**
     * A realizable function realizes itself for the argument types. Otherwise the first of the
     * function's alternatives (or the function itself) that takes exactly the types is called,
     * else the first that takes them once widened, e.g. an integer as a floating; keyword
     * arguments go to the maths function's argument of that name.
     */
    @Override
    public ResultOrProblems<RealizedExpression> visit(FunctionCall call, Type inputType) {
        // An unknown name fails with noSuchFunction before any arguments are realized.
        IdentifiedFunction function = context.getProject().getFunctionSet().get(call.getFunctionName()).orElse(null);
        if (function == null) {
            return failed(call, PROBLEMS.noSuchFunction(call.getFunctionName()));
        }
        List<Problem> problems = new ArrayList<>();
        // inDeclaredOrder runs first and adds keyword name problems to the same list, and
        // realizeAll then adds its problems after them.
        List<RealizedExpression> args = realizeAll(inputType, inDeclaredOrder(call, function, problems), problems);
        if (!problems.isEmpty()) {
            return ResultOrProblems.failed(problems);
        }
        // The given types keep their nullability. Matching strips it, and call uses it for
        // guarding nulls.
        List<Type> given = args.stream().map(RealizedExpression::getResultType).toList();
        if (function instanceof BaseRealizableFunction realizable) {
            // The realizable also receives the call itself, and its own declared argument types
            // decide which nulls are guarded. Its values are passed on without conversion.
            ResultOrProblems<TelberoFunction> realized = realizable.realize(context, call, given);
            if (!realized.isPresent()) {
                return ResultOrProblems.failed(List.of(Problems.foundWith(call, realized.getProblems())));
            }
            return call(call, args, function.getArgumentTypes(), realized.get(),
                    Collections.nCopies(args.size(), Function.identity()));
        }
        // For an overloaded function only its alternatives are tried, not the function itself.
        List<TelberoFunction> candidates = function instanceof OverloadedFunction overloaded
                ? overloaded.getAlternatives() : List.of(function);
        // All candidates are tried exactly before any is tried with widening. Given (INTEGER,
        // INTEGER) and alternatives (FLOATING, FLOATING) then (INTEGER, INTEGER), the second
        // alternative is chosen.
        for (boolean exact : List.of(true, false)) {
            for (TelberoFunction candidate : candidates) {
                List<Function<Object, Object>> conversions = conversions(candidate.getArgumentTypes(), given, exact);
                if (conversions != null) {
                    return call(call, args, candidate.getArgumentTypes(), candidate, conversions);
                }
            }
        }
        // When no candidate takes this many arguments, the problem reports the first candidate's
        // count as the expected one.
        if (candidates.stream().noneMatch(c -> c.getArgumentTypes().size() == given.size())) {
            return failed(call, ArgsProblems.get().wrongNumber(candidates.get(0).getArgumentTypes().size(), given.size()));
        }
        return failed(call, ArgsProblems.get().noAlternative(call.getFunctionName(), given));
    }

    /**
     * The call's arguments, positional ones first as written, then for a maths function each
     * keyword argument in the place of the argument of that name. A name it does not declare is a
     * problem.
     */
    private static List<Expression> inDeclaredOrder(FunctionCall call, IdentifiedFunction function, List<Problem> problems) {
        // A non-maths function, or a call with only positional arguments, gets its arguments in
        // written order, and any names are not used for ordering.
        if (!(function instanceof BaseMathsFunction maths) || call.getArguments().stream().allMatch(a -> a.getName().isEmpty())) {
            return call.getArguments().stream().map(FunctionCall.Argument::getExpression).toList();
        }
        ArgumentList declared = maths.getArguments();
        List<String> names = IntStream.range(0, declared.size()).mapToObj(i -> declared.get(i).getName()).toList();
        // Each keyword name the function does not declare adds a notAnOption problem that lists
        // the declared names.
        call.getArguments().stream().flatMap(a -> a.getName().stream()).filter(name -> !names.contains(name))
                .forEach(name -> problems.add(Problems.foundWith(call,
                        GeneralProblems.get().notAnOption(name, call.getFunctionName(), names))));
        List<Expression> ordered = new ArrayList<>();
        for (String name : names) {
            Optional<FunctionCall.Argument> argument = declared.getArgument(call, name);
            // Stops at the first declared argument that has no value, so later keywords are
            // dropped. For (x, base), f(base=2) gives no arguments, and positional values beyond
            // the declared count are also dropped.
            if (argument.isEmpty()) {
                break;
            }
            ordered.add(argument.get().getExpression());
        }
        return ordered;
    }

    /**
     * Calls the function on the converted values. Where a given type is nullable and the declared
     * one is not, the result is nullable, and a null value there gives null without a call.
     */
    private static ResultOrProblems<RealizedExpression> call(FunctionCall call, List<RealizedExpression> args,
            List<Type> declared, TelberoFunction function, List<Function<Object, Object>> conversions) {
        // Guards only the arguments whose given type is nullable and whose declared type is not,
        // up to the shorter of the two lists.
        List<Integer> guarded = IntStream.range(0, Math.min(args.size(), declared.size()))
                .filter(i -> Nullable.is(args.get(i).getResultType()) && !Nullable.is(declared.get(i))).boxed().toList();
        // One guarded argument is enough to make the result type nullable.
        return of(Nullable.ifTrue(!guarded.isEmpty(), function.getReturnType()), call, input -> {
            List<Object> values = evaluateAll(args, input);
            // The guard runs before conversion, so the function never sees a null in a guarded
            // place. Other nulls are passed through.
            if (guarded.stream().anyMatch(i -> values.get(i) == null)) {
                return null;
            }
            for (int i = 0; i < values.size(); i++) {
                // Converts each value in place, in the same position as its argument.
                values.set(i, conversions.get(i).apply(values.get(i)));
            }
            return function.call(values);
        });
    }

    /**
     * How to convert each given argument to its declared type, or null when one cannot be.
     */
    private List<Function<Object, Object>> conversions(List<Type> declared, List<Type> given, boolean exact) {
        // The exact pass accepts only equal stripped types and uses no conversion. The widened
        // pass rejects a candidate whose argument count differs.
        if (exact || declared.size() != given.size()) {
            return exact && stripped(declared).equals(stripped(given))
                    ? Collections.nCopies(given.size(), Function.identity()) : null;
        }
        List<Function<Object, Object>> conversions = new ArrayList<>();
        for (int i = 0; i < declared.size(); i++) {
            // One argument that cannot be converted rejects the whole candidate.
            Optional<Function<Object, Object>> conversion = conversion(declared.get(i), given.get(i));
            if (conversion.isEmpty()) {
                return null;
            }
            conversions.add(conversion.get());
        }
        return conversions;
    }

    private static List<Type> stripped(List<Type> types) {
        return types.stream().map(Nullable::strip).toList();
    }

    /**
     * Types are compared without their nullability: call gives null for a null where the
     * declared type is not nullable, and passes a null on where it is.
     */
    private Optional<Function<Object, Object>> conversion(Type declared, Type given) {
        Type to = Nullable.strip(declared);
        Type from = Nullable.strip(given);
        // No conversion is needed for the same type, a declared ANYTHING, a lambda given to a
        // lambda argument, or [] given to any list.
        if (to.equals(from) || to == Types.ANYTHING || to instanceof LambdaType && from instanceof ScopedLambdaType
                || to instanceof RSList && from == EmptyList.INSTANCE) {
            return Optional.of(Function.identity());
        }
        if (to instanceof RSList toList && from instanceof RSList fromList) {
            // A list is converted element by element with the member conversion. A null list stays
            // null, and the result is an unmodifiable list.
            return conversion(toList.getMemberType(), fromList.getMemberType())
                    .map(c -> value -> value == null ? null : ((List<?>) value).stream().map(c).toList());
        }
        // Widening is allowed only when the common ancestor of the two types is the declared type
        // itself, so a value only ever moves up to the declared type. The ancestor's convert
        // function is then applied to non-null values.
        return context.getTypeSet().computeAncestorType(to, from).filter(a -> a.getType().equals(to))
                .map(a -> value -> value == null ? null : a.getConvert().apply(value));
    }
}
