// Stands in for GeoTools: the like filter, whose pattern strings are kept verbatim.
package org.geotools.api.filter;

import org.geotools.api.filter.expression.Expression;

public interface PropertyIsLike extends MultiValuedFilter {
    Expression getExpression();
    String getLiteral();
    String getWildCard();
    String getSingleChar();
    String getEscape();
    boolean isMatchingCase();
}
