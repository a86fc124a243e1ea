// Stands in for GeoTools: the filter that includes everything.
package org.geotools.api.filter;

public interface IncludeFilter extends Filter {}
