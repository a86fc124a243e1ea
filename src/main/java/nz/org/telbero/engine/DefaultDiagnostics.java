/*
 * Holds the engine's metric registry, the sink that receives notification problems and the
 * coordinate reference system used for display. The sink starts as a discard sink, and the display
 * CRS is fixed at WGS84 because no setter exists.
 */
package nz.org.telbero.engine;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;

import nz.org.telbero.engine.util.ParentingListener;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemSink;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.referencing.crs.DefaultGeographicCRS;

public class DefaultDiagnostics implements Diagnostics {
    private MetricRegistry metricRegistry = new MetricRegistry();

    private ProblemSink notificationSink = ProblemSink.DEVNULL;
    private CoordinateReferenceSystem displayCrs = DefaultGeographicCRS.WGS84;
    
    /**
     * MetricRegistry.counter returns the counter already registered under this name, or creates
     * and registers one, so repeated calls share a count.
     */
    public Counter counter(String name) {
        return metricRegistry.counter(name);
    }

    /**
     * Attaches a ParentingListener to the child registry, passing this registry and the prefix, so
     * the child's metric changes are relayed to it.
     */
    public void mirror(MetricRegistry childRegistry, String addPrefix) {
        childRegistry.addListener(new ParentingListener(metricRegistry, addPrefix));
    }

    public void log(Problem notification) {
        notificationSink.log(notification);
    }
    
    public MetricRegistry getMetricRegistry() {
        return metricRegistry;
    }

    public void setNotificationSink(ProblemSink notificationSink) {
        this.notificationSink = notificationSink;
    }
        
    public CoordinateReferenceSystem getDisplayCrs() {
        return displayCrs;
    }

}
