/*
 * Defines the syntax-tree nodes of a function declaration: metadata, type declarations, a tree of
 * filters and expressions, each holding the tokens it was read from. FunctionDecl drives two
 * separate passes. parseTypes turns type text into types through a TypeBuilder, and
 * parseExpressions turns expression text into parsed expressions through an ExpressionParser. Each
 * pass stores its result in a node's mutable built field. Failures are added to a shared problem
 * list instead of being thrown, so a node that fails keeps built unset and later steps check for
 * null.
 */
package nz.org.telbero.defaults.classifier;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import nz.org.telbero.dsl.LexerException;
import nz.org.telbero.dsl.ParseException;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.typeset.MissingTypeException;
import nz.org.telbero.engine.typexp.TypeBuilder;
import nz.org.telbero.engine.typexp.TypeBuildingException;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ExpressionParser;
import nz.org.telbero.rl.ast.Expression;
import nz.org.telbero.rl.ast.ExpressionProblems;

public abstract class AST {
    /**
     * Token that marks where this node sits in the source; problems are reported against the
     * node's identifier token.
     */
    public abstract Token getBoundaryToken();

    /**
     * Override this method in sub-types.
     *
     * @return the identifier token for this AST node
     */
    public Token getIdentifier() {
        // By default the identifier is the boundary token itself.
        return getBoundaryToken();
    }



    @FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
    @EqualsAndHashCode(callSuper = false)
    @ToString
    @RequiredArgsConstructor
    public static class FunctionDecl extends AST {
        Token start;
        Optional<Metadata> id;
        Optional<Metadata> description;
        Optional<Metadata> category;
        @Getter
        StructType argumentTypesDecl;
        Optional<TypeDecl> returnTypeDecl;
        Optional<ExpressionDecl> pre;
        List<Filter> body;
        Optional<ExpressionDecl> defaultExpr;
        Optional<ExpressionDecl> post;

        /**
         * Adds the return type's problems before the argument types' problems to one new list; an
         * empty list means every declared type built.
         */
        public List<Problem> parseTypes(TypeBuilder builder) {
            List<Problem> problems = new ArrayList<>();
            returnTypeDecl.ifPresent(rtd -> rtd.build(problems, builder));
            argumentTypesDecl.build(problems, builder);

            return problems;
        }

        /**
         * Parses pre, then post, then default, then each top-level filter, which recurses into its
         * children; all failures go into the one returned list.
         */
        public List<Problem> parseExpressions(ExpressionParser parser) {
            List<Problem> problems = new ArrayList<>();

            pre.ifPresent(expr -> expr.build(problems, parser));
            post.ifPresent(expr -> expr.build(problems, parser));
            defaultExpr.ifPresent(expr -> expr.build(problems, parser));

            body.forEach(filter -> filter.build(problems, parser));


            return problems;
        }

        /**
         * LinkedHashSet drops duplicate keys and keeps the order in which they were first seen,
         * from pre, post, default, then body filters.
         */
        public Set<String> scanStructKeys() {
            Set<String> keys = new LinkedHashSet<>();
            pre.ifPresent(p -> keys.addAll(p.scanStructKeys()));
            post.ifPresent(p -> keys.addAll(p.scanStructKeys()));
            defaultExpr.ifPresent(p -> keys.addAll(p.scanStructKeys()));
            body.forEach(b -> keys.addAll(b.scanStructKeys()));
            return keys;
        }

        public Struct getInputType() {
            // Null until parseTypes has run and the argument struct built without problems.
            return argumentTypesDecl.built;
        }

        @Override
        public Token getBoundaryToken() {
            return start;
        }

    }

    @FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor
    public static class Metadata extends AST {
        Token identifier;
        Token value;

        /**
         * Returns the text of the value token, not the identifier.
         */
        public String value() {
            return value.value;
        }

        @Override
        public Token getBoundaryToken() {
            return identifier;
        }
    }

    /**
     * Shared by simple and struct types so a StructType can hold either kind as a member and nest
     * to any depth.
     */
    interface TypeDecl {

        public Token getIdentifier();

        public Type getBuilt();

        public void build(List<Problem> problems, TypeBuilder builder);
    }

    @Getter
    @FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
    @EqualsAndHashCode(callSuper = false)
    @ToString
    @RequiredArgsConstructor
    public static class SimpleType extends AST implements TypeDecl {
        Token identifier;
        Token expression;
        @NonFinal
        Type built;

        @Override
        public void build(List<Problem> problems, TypeBuilder builder) {
            try {
                // On failure built keeps whatever it held before, null on a first call, and the
                // caught exception is nested under a cannot-parse problem tied to the identifier.
                this.built = builder.build(expression.value);
            } catch (TypeBuildingException | MissingTypeException e) {
                problems.add(Problems.foundWith(getIdentifier(),
                        ExpressionProblems.cannotParse(Type.class, expression.value).withChildren(Problems.caught(e))));
            }
        }

        @Override
        public Token getBoundaryToken() {
            return identifier;
        }
    }

    @FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
    @EqualsAndHashCode(callSuper = false)
    @ToString
    @RequiredArgsConstructor
    public static class StructType extends AST implements TypeDecl {
        @Getter
        Token identifier;
        List<TypeDecl> children;
        @Getter
        @NonFinal
        Struct built;

        /**
         * Linear search by identifier text; if two members share a name, the first one wins.
         */
        public Optional<TypeDecl> find(String memberName) {
            for (TypeDecl typeDecl : children) {
                if (typeDecl.getIdentifier().value.equals(memberName)) {
                    return Optional.of(typeDecl);
                }
            }
            return Optional.empty();
        }

        @Override
        public void build(List<Problem> problems, TypeBuilder builder) {
            // The child count is passed to the struct builder as its size.
            Struct.StructBuilder structBuilder = new Struct.StructBuilder(children.size());
            for (TypeDecl typeDecl : children) {
                typeDecl.build(problems, builder);
                // A child that failed has already recorded its own problem and is left out; for
                // example, three members with one failing give a two-member struct.
                if (typeDecl.getBuilt() != null) {
                    structBuilder.add(typeDecl.getIdentifier().value, typeDecl.getBuilt());
                }
            }
            ResultOrProblems<Struct> builtOr = structBuilder.buildOr();
            // Builder problems are wrapped in one composite that names this struct's identifier,
            // and built stays unset so getInputType returns null.
            if (builtOr.hasProblems()) {
                problems.add(
                        Problem.composite(builtOr.getProblems(), "Failed to build type for %s", this.identifier));
            } else {
                this.built = builtOr.get();
            }
        }

        @Override
        public Token getBoundaryToken() {
            return identifier;
        }
    }

    @FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
    @EqualsAndHashCode(callSuper = false)
    @ToString
    @RequiredArgsConstructor
    public static class Filter extends AST {
        @Getter
        Token identifier;
        Token filterExpression;
        List<Filter> children;
        Optional<ExpressionDecl> orElse;
        @NonFinal
        Expression built;

        public void build(List<Problem> problems, ExpressionParser parser) {

            // The filter expression goes through a temporary SimpleExpression so it gets the same
            // parsing and problem reporting; built is null when parsing failed.
            SimpleExpression filterExpr = new SimpleExpression(identifier, filterExpression);
            filterExpr.build(problems, parser);
            this.built = filterExpr.built;

            // The fallback is parsed before the children, and children recurse depth-first, so
            // problems appear in that order.
            orElse.ifPresent(expr -> expr.build(problems, parser));

            for (Filter filter : children) {
                filter.build(problems, parser);
            }
        }

        /**
         * Only the fallback and nested filters add keys; this filter's own identifier and filter
         * expression add none.
         */
        public Set<String> scanStructKeys() {
            Set<String> collected = new LinkedHashSet<>();
            orElse.ifPresent(o -> collected.addAll(o.scanStructKeys()));
            for (Filter filter : children) {
                collected.addAll(filter.scanStructKeys());
            }
            return collected;
        }

        @Override
        public Token getBoundaryToken() {
            return identifier;
        }
    }

    public static interface ExpressionDecl {

        public Token getIdentifier();

        public Set<String> scanStructKeys();

        public void build(List<Problem> problems, ExpressionParser parser);
    }

    @FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
    @EqualsAndHashCode(callSuper = false)
    @ToString
    @RequiredArgsConstructor
    public static class SimpleExpression extends AST implements ExpressionDecl {
        @Getter
        Token identifier;
        @Getter
        List<Token> expressionParts;
        @Getter
        String expression;
        @NonFinal
        Expression built;

        /**
         * Wraps an expression that is already parsed: its source is rebuilt with toSource into a
         * single token, and built is set directly, so build need not be called.
         */
        public static SimpleExpression create(String ident, Expression expr) {
            SimpleExpression instance =
                    new SimpleExpression(Token.token(TokenTypes.IDENTIFIER, ident),
                            Lists.newArrayList(Token.token(TokenTypes.EXPRESSION, expr.toSource())));
            instance.built = expr;
            return instance;
        }

        public SimpleExpression(Token identifier, Token exprToken) {
            this(identifier, Lists.newArrayList(exprToken));

        }

        public SimpleExpression(Token identifier, List<Token> expressionParts) {
            this.identifier = identifier;
            this.expressionParts = expressionParts;
            // Raw token values are joined with no separator; for example, parts "a", " + ", "b"
            // give "a + b", so spacing must already be in the tokens.
            this.expression = expressionParts.stream().map(Token::rawValue).collect(Collectors.joining());
        }


        @Override
        public void build(List<Problem> problems, ExpressionParser parser) {
            try {
                // A lexer or parse failure leaves built unchanged and adds a problem for the
                // expression text, nested inside one tied to the identifier.
                built = parser.parse(expression);
            } catch (LexerException | ParseException e) {
                Problem exprProblem = Problems.foundWith(Expression.class, expression, Problems.caught(e)
                );
                problems.add(Problems.foundWith(getIdentifier(), exprProblem));
            }
        }

        @Override
        public Set<String> scanStructKeys() {
            // A simple expression gives exactly one key, its own identifier.
            return Collections.singleton(identifier.value);
        }

        @Override
        public Token getBoundaryToken() {
            return identifier;
        }
    }

    @FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor
    public static class StructExpression extends AST implements ExpressionDecl {
        @Getter
        Token identifier;
        List<ExpressionDecl> members;

        public static StructExpression create(String ident, SimpleExpression... children) {
            // Arrays.asList gives a fixed-size list backed by the array, so members cannot be
            // added or removed later.
            return new StructExpression(Token.token(TokenTypes.IDENTIFIER, ident), Arrays.asList(children
            ));
        }

        public Optional<ExpressionDecl> find(String memberName) {
            for (ExpressionDecl member : members) {
                if (member.getIdentifier().value.equals(memberName)) {
                    return Optional.of(member);
                }
            }
            return Optional.empty();
        }


        @Override
        public Set<String> scanStructKeys() {
            // Keys from nested members are merged into a HashSet, so duplicates collapse and their
            // order is not kept.
            Set<String> childKeys = new HashSet<>();
            for (ExpressionDecl expressionDecl : members) {
                childKeys.addAll(expressionDecl.scanStructKeys());
            }
            return childKeys;
        }

        @Override
        public void build(List<Problem> problems, ExpressionParser parser) {
            // Only the members are built, with nested structs recursing; the struct itself holds
            // no parsed result.
            for (ExpressionDecl expression : members) {
                expression.build(problems, parser);
            }
        }

        @Override
        public Token getBoundaryToken() {
            return identifier;
        }
    }
}
