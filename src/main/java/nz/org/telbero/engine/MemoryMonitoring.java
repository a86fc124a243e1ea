package nz.org.telbero.engine;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;

import nz.org.telbero.engine.util.PercentGauge;

/**
 * Gauges of how much of the heap is free, as a percentage of the most it may grow to.
 */
public class MemoryMonitoring {

    private final Runtime runtime = Runtime.getRuntime();

    public PercentGauge getCurrentHeapFreeLevel() {
        return new PercentGauge(() -> runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()),
                runtime::maxMemory);
    }

    /**
     * As measured when the collector last finished with each heap pool.
     */
    public PercentGauge getPostFullGCHeapFreeLevel() {
        return new PercentGauge(() -> runtime.maxMemory() - ManagementFactory.getMemoryPoolMXBeans().stream()
                .filter(pool -> pool.getType() == MemoryType.HEAP)
                .map(MemoryPoolMXBean::getCollectionUsage)
                .mapToLong(usage -> usage == null ? 0 : usage.getUsed())
                .sum(), runtime::maxMemory);
    }
}
