/*
 * Engine-wide access to Dropwizard metrics (counters, a registry, mirroring of child registries
 * under a prefix), a sink for notifications, and the display CRS.
 */
package nz.org.telbero.engine;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemSink;

/**
 * Engine-wide metrics and notifications.
 */
public interface Diagnostics {

    Counter counter(String name);

    void mirror(MetricRegistry childRegistry, String addPrefix);

    void log(Problem notification);

    MetricRegistry getMetricRegistry();

    void setNotificationSink(ProblemSink notificationSink);

    CoordinateReferenceSystem getDisplayCrs();
}
