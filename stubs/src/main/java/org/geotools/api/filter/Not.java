// Stands in for GeoTools: the Not filter.
package org.geotools.api.filter;

public interface Not extends Filter {
    Filter getFilter();
}
