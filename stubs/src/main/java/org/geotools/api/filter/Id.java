// Stands in for GeoTools: the feature id filter, which the project only rejects.
package org.geotools.api.filter;

public interface Id extends Filter {}
