/*
 * Mirrors a child metric registry into a parent while registered as the child's listener: each of
 * the five add callbacks goes through added and each remove callback through removed, both naming
 * the metric in the parent as the prefix followed by the child's name.
 */
package nz.org.telbero.engine.util;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.MetricRegistryListener;
import com.codahale.metrics.Timer;

/**
 * Registers each metric of a child registry in the parent too, under the prefix, and removes it
 * from the parent when it goes from the child.
 */
public class ParentingListener extends MetricRegistryListener.Base {

    private final MetricRegistry parent;
    /**
     * Joined with no separator, so the prefix must carry its own, e.g. "worker." and "jobs" give
     * "worker.jobs".
     */
    private final String addPrefix;

    public ParentingListener(MetricRegistry parent, String addPrefix) {
        this.parent = parent;
        this.addPrefix = addPrefix;
    }

    private void added(String name, Metric metric) {
        // MetricRegistry.register throws IllegalArgumentException when the parent already has this
        // name, so two children sharing a prefix and metric name conflict.
        parent.register(addPrefix + name, metric);
    }

    private void removed(String name) {
        // The removal result is ignored; a name the parent lacks is left alone.
        parent.remove(addPrefix + name);
    }

    @Override
    public void onGaugeAdded(String name, Gauge<?> gauge) {
        added(name, gauge);
    }

    @Override
    public void onGaugeRemoved(String name) {
        removed(name);
    }

    @Override
    public void onCounterAdded(String name, Counter counter) {
        added(name, counter);
    }

    @Override
    public void onCounterRemoved(String name) {
        removed(name);
    }

    @Override
    public void onHistogramAdded(String name, Histogram histogram) {
        added(name, histogram);
    }

    @Override
    public void onHistogramRemoved(String name) {
        removed(name);
    }

    @Override
    public void onMeterAdded(String name, Meter meter) {
        added(name, meter);
    }

    @Override
    public void onMeterRemoved(String name) {
        removed(name);
    }

    @Override
    public void onTimerAdded(String name, Timer timer) {
        added(name, timer);
    }

    @Override
    public void onTimerRemoved(String name) {
        removed(name);
    }
}
