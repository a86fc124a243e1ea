/*
 * Tests the maths functions directly, without going through filters. Overloaded functions such as
 * Abs, Max, Min and Log are checked one alternative at a time, picked by exact argument types, for
 * their return types and values. Pow, Polynomial and the normal distribution functions are checked
 * as single functions with fixed argument types.
 */
package nz.org.telbero.engine.function.maths;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.function.Maths;
import nz.org.telbero.engine.function.OverloadedFunction;
import nz.org.telbero.engine.function.TelberoFunction;
import nz.org.telbero.engine.types.RSList;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

class MathsFunctionsTest {

    /**
     * Short names for the two numeric types, so alternative lookups read like signatures.
     */
    static final Type I = Types.INTEGER, F = Types.FLOATING;

    /**
     * The alternative the realizer takes for exactly these argument types.
     */
    static TelberoFunction alternative(OverloadedFunction function, Type... types) {
        // Matching is on the whole ordered list, so (I, F) and (F, I) are different alternatives.
        return function.getAlternatives().stream().filter(f -> f.getArgumentTypes().equals(List.of(types)))
                .findFirst().get();
    }

    static Object call(TelberoFunction function, Object... args) {
        return function.call(Arrays.asList(args));
    }

    @Test
    void overloadsKeepIntegersWhereTheyCan() {
        TelberoFunction absInteger = alternative(new Abs(), I);
        assertSame(I, absInteger.getReturnType());
        // Integer values travel as Long, and the integer alternative keeps them Long.
        assertEquals(3L, call(absInteger, -3L));
        assertEquals(2.5, call(alternative(new Abs(), F), -2.5));
        assertEquals(3L, call(alternative(new Max(), I, I), 2L, 3L));
        // One floating argument makes the result floating.
        assertEquals(3.5, call(alternative(new Max(), I, F), 2L, 3.5));
        assertSame(F, alternative(new Min(), F, I).getReturnType());
        assertEquals(1.5, call(alternative(new Min(), I, F), 2L, 1.5));
        // Called on the overloaded function itself with two Longs, Min still returns a Long.
        assertEquals(2L, new Min().call(List.of(2L, 3L)));
        assertEquals("max", new Max().getId());
    }

    @Test
    void logsAndPowers() {
        // The two arguments are value then base: log base 2 of 8 is 3.
        assertEquals(3.0, (Double) call(alternative(new Log(), I, I), 8L, 2L), 1e-12);
        assertEquals(Math.log(8), call(alternative(new Log(), F), 8.0));
        assertEquals(2.0, call(alternative(new Log10(), I), 100L));
        assertEquals(3.0, call(alternative(new Log10(), F), 1000.0));
        // Pow declares only floating arguments, so even whole numbers give a Double.
        assertEquals(8.0, call(alternative(new Pow(), I, I), 2L, 3L));
        assertEquals(List.of(F, F), new Pow().getArgumentTypes());
    }

    @Test
    void polynomialsAndDistributions() {
        Polynomial polynomial = new Polynomial();
        assertEquals(List.of(F, RSList.create(F)), polynomial.getArgumentTypes());
        // Coefficients may be Longs though the list is declared floating; 1 + 0*3 + 2*3*3 = 19.
        assertEquals(19.0, call(polynomial, 3.0, List.of(1L, 0L, 2L)));
        assertEquals(0.5, (Double) call(Maths.newCumulativeNormalDistribution(), 10.0, 10.0, 2.0), 1e-9);
        // 12 is one standard deviation above the mean 10, so the result is about 0.8413.
        assertEquals(0.8413, (Double) call(Maths.newCumulativeNormalDistribution(), 12.0, 10.0, 2.0), 1e-4);
        assertEquals("cumulative_log_normal_distribution", Maths.newCumulativeLogNormalDistribution().getId());
    }
}
