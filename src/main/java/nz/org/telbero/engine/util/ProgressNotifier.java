/*
 * Runs updateStatus on a background thread at a fixed rate, starting as soon as the object is
 * constructed, until finish shuts the executor down. Subclasses decide what an update does, and
 * buildUpdateMessage turns the registered metrics into formatted status lines.
 */
package nz.org.telbero.engine.util;

import com.codahale.metrics.Counting;
import com.codahale.metrics.Metered;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Periodically triggers a progress status update, built from the registered metrics
 *
 */
public abstract class ProgressNotifier {
	
	private class Updater implements Runnable {
		
		@Override
		public void run() {
			updateStatus();
		}			
	}

	protected abstract void updateStatus();
	
	/**
	 * Defaults in milliseconds: the first update comes 200 ms after construction, then one every
	 * 100 ms.
	 */
	public static final long INITIAL_DELAY = 200;
	public static final long UPDATE_INTERVAL = 100;
	
    private final MetricRegistry metrics;
    private final ScheduledExecutorService executor;

    public ProgressNotifier(MetricRegistry metrics, long initialDelayMs, long updateIntervalMs) {
        this.metrics = metrics;
        // A single named worker thread, so updates never overlap; a slow update delays the next
        // one rather than running beside it.
        this.executor = new ScheduledThreadPoolExecutor(1,
                r -> new Thread(r, "PipelineProgressMonitor")
        );
        // If updateStatus throws, the executor cancels all later runs.
        executor.scheduleAtFixedRate(new Updater(), 
        		initialDelayMs,
        		updateIntervalMs, 
        		TimeUnit.MILLISECONDS);
    }
    
    public ProgressNotifier(MetricRegistry metrics) {
        this(metrics, INITIAL_DELAY, UPDATE_INTERVAL);
    }    

    /**
     * Two passes in the registry's name order, percentage gauges first, then counters; gauges with
     * a zero denominator and counters at zero are left out, so an idle registry gives an empty
     * list.
     */
    protected List<String> buildUpdateMessage() {
        List<String> statusLines = new ArrayList<>();

        for (String metricName : metrics.getNames()) {
            Metric metric = metrics.getMetrics().get(metricName);
            if (metric instanceof PercentGauge gauge) {
                if (gauge.hasValue()) {
                    statusLines.add(
                            String.format("%8d / %8d     %6.2f%%  %s",
                                    gauge.getNumerator(),
                                    gauge.getDenominator(),
                                    gauge.getValue(),
                                    metricName
                            )
                    );
                }
            }
        }

        for (String metricName : metrics.getNames()) {
            Metric metric = metrics.getMetrics().get(metricName);
            if (metric instanceof Counting count) {
                if (count.getCount() != 0) {
                    // Puts the count right-aligned in eight columns before the name, e.g. 42 for
                    // "rows" gives "      42: rows".
                    String toPrint = String.format("%2$8d: %1$s",
                            metricName, count.getCount());
                    // Meters also count, so they match the plain format above; this replaces it
                    // with the total and the one-minute rate per second.
                    if (metric instanceof Metered meter) {
                        toPrint = String.format("%2$8d total, %3$9.3f/s avg: %1$5s",
                                metricName, meter.getCount(), meter.getOneMinuteRate());
                    }
                    statusLines.add(toPrint);
                }
            }
            
        }
        
        return statusLines;
    }



    public void finish() {
        executor.shutdown();
        try {
            // Waits up to 500 ms for a running update. An interrupt ends the wait early and is
            // kept on the thread for the caller to see.
            executor.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

    }


}
