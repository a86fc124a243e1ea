/*
 * Tests the engine's FilterFactory, which builds filter expressions that read engine Tuples:
 * property paths into nested structs, typed literals and calls to named functions. TUPLE holds a.b
 * = 3.0 and n = "abs". The factory is given a lookup that resolves only "abs", so calls through
 * rsfunc can reach a function supplied from outside. Argument counts and the form of rsfunc's name
 * are checked when a call is built, while an unknown name is only found when the call is
 * evaluated.
 */
package nz.org.telbero.engine.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

import org.geotools.api.filter.expression.Expression;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.UnknownFunctionException;
import nz.org.telbero.engine.expr.ConstantExpression;
import nz.org.telbero.engine.function.maths.Abs;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.typexp.TypeBuilder;
import nz.org.telbero.engine.types.TypeRegistry;

class FilterFactoryTest {

    /**
     * Parsed from a type expression, so a.b is a floating member one level down.
     */
    static final Struct STRUCT = (Struct) new TypeBuilder(new TypeRegistry())
            .build("struct(a: struct(b: floating), n: text)");
    static final Tuple TUPLE = new Tuple(STRUCT)
            .set(STRUCT.getEntry("a"), new Tuple((Struct) STRUCT.getEntry("a").getType()).set(
                    ((Struct) STRUCT.getEntry("a").getType()).getEntry("b"), 3.0))
            .set(STRUCT.getEntry("n"), "abs");

    /**
     * The lookup answers only for "abs"; every other id gives empty, which is what makes "nope"
     * unknown below.
     */
    private final FilterFactory factory = new FilterFactory(id -> id.equals("abs") ? Optional.of(new Abs()) : Optional.empty());

    /**
     * Builds the call and evaluates it at once against TUPLE, so both construction errors and
     * evaluation errors surface here.
     */
    private Object call(String name, Expression... args) {
        return factory.function(name, args).evaluate(TUPLE);
    }

    @Test
    void propertiesAndLiteralsReadTuples() {
        // Dots in a property name and separate path segments reach the same nested member.
        assertEquals(3.0, factory.property("a.b").evaluate(TUPLE));
        assertEquals(3.0, factory.path("a", "b").evaluate(TUPLE));
        // Literal types follow the Java value: Double gives FLOATING, Integer gives INTEGER,
        // String gives TEXT.
        assertSame(Types.FLOATING, ((ConstantExpression) factory.literal(2.5)).getType());
        assertSame(Types.INTEGER, ((ConstantExpression) factory.literal(2)).getType());
        assertSame(Types.TEXT, ((ConstantExpression) factory.literal("x")).getType());
    }

    @Test
    void callsTheTelberoFunctionsByName() {
        assertEquals(9.0, call("power", factory.property("a.b"), factory.literal(2)));
        // Function names match regardless of case, and a/b reads the same path as a.b; with x = 3
        // and coefficients 1, 0, 2 the result is 1 + 0*3 + 2*9 = 19.
        assertEquals(19.0, call("Polynomial", factory.property("a/b"), factory.literal(1), factory.literal(0), factory.literal(2)));
        // The value 3 equals the mean a.b = 3.0, so the cumulative probability is one half.
        assertEquals(0.5, (Double) call("cumulative_normal_distribution", factory.literal(3), factory.property("a.b"), factory.literal(1)), 1e-9);
        // ln 1 = 0 equals the mean 0, giving one half again.
        assertEquals(0.5, (Double) call("cumulative_log_normal_distribution", factory.literal(1), factory.literal(0), factory.literal(1)), 1e-9);
        // rsfunc takes a function name literal and passes the remaining arguments to the function
        // the lookup returns, here abs(-4.5).
        assertEquals(4.5, call("rsfunc", factory.literal("abs"), factory.literal(-4.5)));
        assertEquals(new Coordinate(3.0, 2.0),
                ((Point) call("createPoint", factory.property("a.b"), factory.literal(2))).getCoordinate());
    }

    @Test
    void refusesBadCalls() {
        TelberoException tooFewArguments = assertThrows(TelberoException.class, () -> factory.function("power", factory.literal(1)));
        // The arity check runs when the call is built, and its message names the function and both
        // counts.
        assertEquals("power requires 2 arguments but only 1 were supplied", tooFewArguments.getMessage());
        assertThrows(TelberoException.class, () -> factory.function("polynomial", factory.literal(1)));
        // The function name must be a literal; a property is refused even though n holds "abs".
        assertThrows(TelberoException.class, () -> factory.function("rsfunc", factory.property("n"), factory.literal(1)));
        // Building succeeds because the name is only looked up when the expression is evaluated.
        Expression unknown = factory.function("rsfunc", factory.literal("nope"), factory.literal(1));
        assertThrows(UnknownFunctionException.class, () -> unknown.evaluate(TUPLE));
    }
}
