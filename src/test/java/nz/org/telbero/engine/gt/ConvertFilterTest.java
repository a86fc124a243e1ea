/*
 * Tests ConvertFilter, a filter visitor that rebuilds a filter tree through another filter
 * factory, and FilterValidator, which checks a filter or expression against a struct type and
 * works out expression types. A sample tree built with the GeoTools factory is converted into the
 * engine's FilterFactory, whose property expressions become struct accesses. Converting back with
 * the no-argument ConvertFilter gives a tree equal to the original. Identifier and temporal
 * filters are refused by conversion and reported as problems by validation. Validation reports
 * missing members, looks inside function arguments, checks argument counts of functions reached
 * through rsfunc and ranks numeric types.
 */
package nz.org.telbero.engine.gt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;

import org.geotools.api.filter.And;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.FilterVisitor;
import org.geotools.api.filter.Id;
import org.geotools.api.filter.MultiValuedFilter.MatchAction;
import org.geotools.api.filter.Not;
import org.geotools.api.filter.Or;
import org.geotools.api.filter.PropertyIsLessThan;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.temporal.After;
import org.geotools.factory.CommonFactoryFinder;
import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.expr.StructAccessExpression;
import nz.org.telbero.engine.function.maths.Abs;
import nz.org.telbero.engine.function.maths.Log;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.TypeRegistry;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.typexp.TypeBuilder;
import nz.org.telbero.problem.Problem;

class ConvertFilterTest {

    /**
     * GT is the standard GeoTools factory and OURS the engine's own; the tests convert between the
     * two.
     */
    static final FilterFactory GT = CommonFactoryFinder.getFilterFactory();
    static final nz.org.telbero.engine.filter.FilterFactory OURS = new nz.org.telbero.engine.filter.FilterFactory();
    /**
     * Every multi-valued comparison in the sample matches if any value matches.
     */
    static final MatchAction ANY = MatchAction.ANY;

    /**
     * Builds the same tree with whichever factory is passed, covering logic, null, comparison,
     * between, like, spatial, function and arithmetic nodes, so a converter must handle each kind.
     */
    static Filter sample(FilterFactory ff) {
        Expression depth = ff.property("site.depth");
        return ff.and(List.of(
                ff.or(List.of(ff.less(depth, ff.literal(2.0), true, ANY),
                        ff.not(ff.isNull(ff.property("site.name"))))),
                ff.between(ff.add(depth, ff.literal(1)), ff.literal(0), ff.literal(5), ANY),
                ff.like(ff.property("site.name"), "a*", "*", "?", "\\", false, ANY),
                ff.intersects(ff.property("geom"), ff.function("createPoint", ff.literal(1), ff.literal(2)), ANY),
                ff.equal(ff.divide(depth, ff.literal(2)), ff.multiply(ff.subtract(depth, ff.literal(1)), ff.literal(3)),
                        false, ANY)));
    }

    @Test
    void rebuildsATreeThroughAnotherFactory() {
        Filter original = sample(GT);
        // accept returns the rebuilt node, which is cast back to Filter; no extra data is passed.
        Filter converted = (Filter) original.accept(new ConvertFilter(OURS), null);
        And and = (And) converted;
        // The top-level and keeps all five children in their order.
        assertEquals(5, and.getChildren().size());
        // The first child is the or, whose first child is the less-than built on site.depth.
        PropertyIsLessThan less = (PropertyIsLessThan) ((Or) and.getChildren().get(0)).getChildren().get(0);
        assertInstanceOf(StructAccessExpression.class, less.getExpression1());
        // Trees from different factories are not equal, so this shows the conversion really
        // replaced the nodes.
        assertNotEquals(original, converted);
        // The no-argument ConvertFilter rebuilds a tree equal to the GeoTools original.
        assertEquals(original, converted.accept(new ConvertFilter(), null));
    }

    @Test
    void refusesIdAndTemporalFilters() {
        // A bare Id that only dispatches to the visitor, enough to reach the converter's Id
        // handling.
        Id id = new Id() {
            @Override
            public Object accept(FilterVisitor visitor, Object extraData) {
                return visitor.visit(this, extraData);
            }
        };
        Filter notId = GT.not(id);
        // Wrapping the Id in a not shows the refusal also happens while converting a child, not
        // only at the root.
        assertThrows(RuntimeException.class, () -> notId.accept(new ConvertFilter(), null));
        // Temporal filters are refused the same way; this After supplies just its two expressions
        // and the dispatch.
        After after = new After() {
            public Expression getExpression1() {
                return GT.literal(1);
            }

            public Expression getExpression2() {
                return GT.literal(2);
            }

            public Object accept(FilterVisitor visitor, Object extraData) {
                return visitor.visit(this, extraData);
            }
        };
        assertThrows(RuntimeException.class, () -> after.accept(new ConvertFilter(), null));
    }

    @Test
    void validatesMemberPathsAgainstAStruct() {
        Struct struct = (Struct) new TypeBuilder(new TypeRegistry())
                .build("struct(site: struct(depth: floating, name: text), geom: geometry)");
        // The sample is converted into the engine's factory first; every path in it exists in the
        // struct, so no problems come back.
        Filter good = (Filter) sample(GT).accept(new ConvertFilter(OURS), null);
        assertEquals(List.of(), FilterValidator.INSTANCE.validateFilter(struct, good));

        // Two missing members, one under a not and one under an or, check that validation walks
        // the whole tree.
        Filter bad = OURS.and(List.of(OURS.not(OURS.isNull(OURS.property("site.colour"))),
                OURS.or(List.of(OURS.less(OURS.property("height"), OURS.literal(1), true, ANY)))));
        List<Problem> problems = FilterValidator.INSTANCE.validateFilter(struct, bad);
        assertEquals(2, problems.size());
        // Each problem's first argument is just the missing member's name, colour rather than
        // site.colour, and problems come in tree order.
        assertEquals(List.of("colour", "height"), problems.stream().map(p -> p.getArguments().get(0)).toList());
        Not notId = OURS.not(new Id() {
            public Object accept(FilterVisitor visitor, Object extraData) {
                return visitor.visit(this, extraData);
            }
        });
        // Validation reports the unsupported filter as a problem instead of throwing, unlike
        // conversion.
        assertTrue(FilterValidator.INSTANCE.validateFilter(struct, notId).get(0).getMessage().startsWith("Unsupported filter"));
    }

    @Test
    void validatesTheParametersOfTypedFunctions() {
        Struct struct = (Struct) new TypeBuilder(new TypeRegistry()).build("struct(value: floating)");
        // This lookup returns Abs for any id, so rsfunc resolves whatever name it is given.
        nz.org.telbero.engine.filter.FilterFactory withAbs = new nz.org.telbero.engine.filter.FilterFactory(
                id -> Optional.of(new Abs()));
        for (Expression call : List.of(withAbs.function("power", withAbs.property("nosuch"), withAbs.literal(2)),
                withAbs.function("rsfunc", withAbs.literal("abs"), withAbs.property("nosuch")))) {
            Problem problem = FilterValidator.INSTANCE.validateFilter(struct, withAbs.less(call, withAbs.literal(10), true, ANY)).get(0);
            // Missing members inside function arguments are reported too, with the member name and
            // the struct as arguments.
            assertEquals(List.of("nosuch", struct), problem.getArguments());
        }
        Expression twoArgs = withAbs.function("rsfunc", withAbs.literal("abs"), withAbs.literal(1), withAbs.literal(2));
        // Abs takes one argument, so two arguments after the name give a wrongNumber problem.
        assertEquals("wrongNumber", FilterValidator.INSTANCE.validateExpression(struct, twoArgs).getProblems().get(0).getCode().name());
        // The call is typed by the abs alternative that fits a floating value.
        assertSame(Types.FLOATING, type(struct, withAbs.function("rsfunc", withAbs.literal("abs"), withAbs.property("value"))));
        // log has a one-argument alternative beside its two declared arguments
        nz.org.telbero.engine.filter.FilterFactory withLog = new nz.org.telbero.engine.filter.FilterFactory(
                id -> Optional.of(new Log()));
        // With one argument after the name, the call fits that alternative, so validation finds
        // nothing.
        Expression log = withLog.function("rsfunc", withLog.literal("log"), withLog.property("value"));
        assertEquals(List.of(), FilterValidator.INSTANCE.validateFilter(struct, withLog.less(log, withLog.literal(10), true, ANY)));
    }

    @Test
    void typesExpressionsByRank() {
        Struct struct = (Struct) new TypeBuilder(new TypeRegistry())
                .build("struct(i: integer, f: floating, d: decimal, n: nullable(integer))");
        // Mixing integer and floating widens to floating.
        assertSame(Types.FLOATING, type(struct, OURS.add(OURS.property("i"), OURS.property("f"))));
        // Decimal outranks floating.
        assertSame(Types.DECIMAL, type(struct, OURS.multiply(OURS.property("d"), OURS.property("f"))));
        // Integer with an integer literal stays integer.
        assertSame(Types.INTEGER, type(struct, OURS.subtract(OURS.property("i"), OURS.literal(1))));
        // Dividing two integers is typed floating.
        assertSame(Types.FLOATING, type(struct, OURS.divide(OURS.property("i"), OURS.property("i"))));
        // if_then_else is typed from its two branches; two integer branches give integer.
        assertSame(Types.INTEGER, type(struct, OURS.function("if_then_else", OURS.property("i"), OURS.property("i"), OURS.literal(2))));
        // A nullable branch makes the result nullable, whichever branch it is.
        assertEquals(struct.getEntry("n").getType(),
                type(struct, OURS.function("if_then_else", OURS.property("i"), OURS.property("i"), OURS.property("n"))));
        assertEquals(struct.getEntry("n").getType(),
                type(struct, OURS.function("if_then_else", OURS.property("i"), OURS.property("n"), OURS.property("i"))));
        // An unknown member gives no type at all rather than an exception.
        assertFalse(FilterValidator.INSTANCE.validateExpression(struct, OURS.property("x")).isPresent());
    }

    private Type type(Struct struct, Expression expression) {
        return FilterValidator.INSTANCE.validateExpression(struct, expression).get();
    }
}
