// Stands in for GeoTools: a schema's geometry attribute, with its CRS or null when none is known.
package org.geotools.api.feature.type;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

public interface GeometryDescriptor {
    CoordinateReferenceSystem getCoordinateReferenceSystem();
}
