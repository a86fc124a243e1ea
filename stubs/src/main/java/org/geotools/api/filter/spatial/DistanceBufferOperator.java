// Stands in for GeoTools: Beyond and DWithin, which add a distance.
package org.geotools.api.filter.spatial;

public interface DistanceBufferOperator extends BinarySpatialOperator {
    double getDistance();
    String getDistanceUnits();
}
