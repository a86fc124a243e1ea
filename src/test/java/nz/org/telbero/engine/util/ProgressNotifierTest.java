/*
 * Checks the status lines ProgressNotifier builds from a metrics registry, and PercentGauge's
 * percentage. Gauges are listed only when their denominator is non-zero, and counters only when
 * non-zero, with gauges first.
 */
package nz.org.telbero.engine.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.codahale.metrics.MetricRegistry;

class ProgressNotifierTest {

    @Test
    void listsGaugesWithADenominatorThenNonZeroCounters() {
        MetricRegistry metrics = new MetricRegistry();
        metrics.register("half", new PercentGauge(() -> 50L, () -> 100L));
        // Denominator 0: this gauge must not appear in the lines.
        metrics.register("empty", new PercentGauge(() -> 5L, () -> 0L));
        metrics.counter("rows").inc(7);
        // Registered but never incremented, so its count is zero and it is left out.
        metrics.counter("idle");

        // updateStatus is overridden to do nothing so only buildUpdateMessage's output is checked;
        // finish is called after it.
        ProgressNotifier notifier = new ProgressNotifier(metrics, 60_000, 60_000) {
            @Override
            protected void updateStatus() {
            }
        };
        List<String> lines = notifier.buildUpdateMessage();
        notifier.finish();

        // Gauge line: numerator, denominator, percentage and name; counter line: count and name.
        assertEquals(List.of(String.format("%8d / %8d     %6.2f%%  %s", 50, 100, 50.0, "half"),
                String.format("%8d: %s", 7, "rows")), lines);
    }

    @Test
    void percentGaugeCapsAtOneHundred() {
        // 150 of 100 is capped at 100.0; 1 of 4 gives 25.0.
        assertEquals(100.0, new PercentGauge(() -> 150L, () -> 100L).getValue());
        assertEquals(25.0, new PercentGauge(() -> 1L, () -> 4L).getValue());
    }
}
