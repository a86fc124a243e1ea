// Stands in for GeoTools: the filter that excludes everything.
package org.geotools.api.filter;

public interface ExcludeFilter extends Filter {}
