/*
 * Reports the ratio of two live counts as a percentage, capped at 100; both suppliers are read
 * afresh on every call.
 */
package nz.org.telbero.engine.util;

import com.codahale.metrics.RatioGauge;

import java.util.function.Supplier;

public class PercentGauge extends RatioGauge {

    private final Supplier<Long> numerator;
    private final Supplier<Long> denominator;

    @Override
    protected Ratio getRatio() {
        return Ratio.of(numerator.get(), denominator.get());
    }

    @Override
    public Double getValue() {
        // Scaled by 100 then clamped, so 150 of 100 reads 100; a zero denominator gives NaN from
        // RatioGauge, which hasValue lets callers skip.
        return Math.min(getRatio().getValue() * 100, 100);
    }

    public boolean hasValue() {
        return denominator.get() > 0;
    }

    public long getNumerator() { return numerator.get(); }
    public long getDenominator() { return denominator.get(); }

    public PercentGauge(Supplier<Long> numerator, Supplier<Long> denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }
}
