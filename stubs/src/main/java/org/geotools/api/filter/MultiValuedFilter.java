// Stands in for GeoTools: filters that carry a match action, passed through unchanged by the project.
package org.geotools.api.filter;

public interface MultiValuedFilter extends Filter {
    enum MatchAction { ANY, ALL, ONE }
    MatchAction getMatchAction();
}
