// Stands in for GeoTools: the filter every visitor walks.
package org.geotools.api.filter;

public interface Filter {
    Object accept(FilterVisitor visitor, Object extraData);
}
