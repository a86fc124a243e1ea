// Stands in for GeoTools: And and Or, holding their children in order.
package org.geotools.api.filter;

import java.util.List;

public interface BinaryLogicOperator extends Filter {
    List<Filter> getChildren();
}
