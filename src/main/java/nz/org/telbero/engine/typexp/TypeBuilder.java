/*
 * Turns type text into Type objects. The public build parses the text once with the shared
 * expression parser, then the private build walks the resulting tree recursively: a one-segment
 * name is looked up in the registry, and the calls nullable, list and struct wrap the types built
 * from their arguments. Failures surface as TelberoException subclasses: TypeBuildingException for
 * text that does not parse or does not have a type's shape, and MissingTypeException for a name
 * the registry lacks.
 */
package nz.org.telbero.engine.typexp;

import java.util.List;

import nz.org.telbero.dsl.LexerException;
import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.TypeRegistry;
import nz.org.telbero.engine.typeset.MissingTypeException;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ExpressionParser;
import nz.org.telbero.rl.ast.Expression;
import nz.org.telbero.rl.ast.FunctionCall;
import nz.org.telbero.rl.ast.PropertyAccess;

/**
 * Builds types from type text such as "floating", "nullable(integer)", "list(text)" or
 * "struct(a: integer, b: text)". Type text is read with the expression parser: a name is a type
 * from the registry, and nullable, list and struct are written as calls.
 */
public class TypeBuilder {

    private final TypeRegistry registry;

    public TypeBuilder(TypeRegistry registry) {
        this.registry = registry;
    }

    /**
     * Throws MissingTypeException for an unknown type name and TypeBuildingException for text
     * that is not type text.
     */
    public Type build(String typeText) {
        Expression expression;
        try {
            // Lexer and parser errors are wrapped, so callers only need to handle the
            // type-building exception for malformed text.
            expression = ExpressionParser.INSTANCE.parse(typeText);
        } catch (LexerException | ParseException e) {
            throw new TypeBuildingException(Problems.caught(e));
        }
        return build(expression);
    }

    private Type build(Expression expression) {
        // Only a bare name with a single path segment names a type; a dotted name such as a.b
        // falls through to the not-type-text error.
        if (expression instanceof PropertyAccess name && name.getPath().size() == 1) {
            return registry.get(name.getPath().get(0)).orElseThrow(() -> new MissingTypeException(name.toSource()));
        }
        if (expression instanceof FunctionCall call) {
            List<FunctionCall.Argument> args = call.getArguments();
            switch (call.getFunctionName()) {
                case "nullable":
                    // nullable and list each take exactly one unnamed argument, which is built
                    // recursively, so list(nullable(integer)) nests.
                    return Nullable.of(build(single(call)));
                case "list":
                    return RSList.create(build(single(call)));
                case "struct":
                    Struct.StructBuilder builder = new Struct.StructBuilder(args.size());
                    for (FunctionCall.Argument arg : args) {
                        // Every struct member must be a named argument; struct(integer) is
                        // rejected as not type text.
                        builder.add(arg.getName().orElseThrow(() -> notTypeText(call)), build(arg.getExpression()));
                    }
                    ResultOrProblems<Struct> struct = builder.buildOr();
                    if (!struct.isPresent()) {
                        // Problems the struct builder reports are tied to the struct call's source
                        // text and thrown together.
                        throw new TypeBuildingException(Problems.foundWith(call.toSource(), struct.getProblems()));
                    }
                    return struct.get();
                default:
                    break;
            }
        }
        throw notTypeText(expression);
    }

    private Expression single(FunctionCall call) {
        if (call.getArguments().size() != 1 || call.getArguments().get(0).getName().isPresent()) {
            throw notTypeText(call);
        }
        return call.getArguments().get(0).getExpression();
    }

    private TypeBuildingException notTypeText(Expression expression) {
        return new TypeBuildingException(Problem.error("'%s' is not type text", expression.toSource()));
    }
}
