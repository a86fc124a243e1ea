// Stands in for GeoTools: the filter visitor, with the visit methods the project implements.
package org.geotools.api.filter;

import org.geotools.api.filter.spatial.*;
import org.geotools.api.filter.temporal.*;

/**
 * Declares one visit overload per filter kind, covering logic, comparison, spatial and temporal
 * filters, plus visitNullFilter; each returns an Object and receives the caller's extraData, the
 * same parameters as GeoTools' own FilterVisitor.
 */
public interface FilterVisitor {
    Object visitNullFilter(Object extraData);
    Object visit(ExcludeFilter filter, Object extraData);
    Object visit(IncludeFilter filter, Object extraData);
    Object visit(And filter, Object extraData);
    Object visit(Id filter, Object extraData);
    Object visit(Not filter, Object extraData);
    Object visit(Or filter, Object extraData);
    Object visit(PropertyIsBetween filter, Object extraData);
    Object visit(PropertyIsEqualTo filter, Object extraData);
    Object visit(PropertyIsNotEqualTo filter, Object extraData);
    Object visit(PropertyIsGreaterThan filter, Object extraData);
    Object visit(PropertyIsGreaterThanOrEqualTo filter, Object extraData);
    Object visit(PropertyIsLessThan filter, Object extraData);
    Object visit(PropertyIsLessThanOrEqualTo filter, Object extraData);
    Object visit(PropertyIsLike filter, Object extraData);
    Object visit(PropertyIsNull filter, Object extraData);
    Object visit(PropertyIsNil filter, Object extraData);
    Object visit(BBOX filter, Object extraData);
    Object visit(Beyond filter, Object extraData);
    Object visit(Contains filter, Object extraData);
    Object visit(Crosses filter, Object extraData);
    Object visit(Disjoint filter, Object extraData);
    Object visit(DWithin filter, Object extraData);
    Object visit(Equals filter, Object extraData);
    Object visit(Intersects filter, Object extraData);
    Object visit(Overlaps filter, Object extraData);
    Object visit(Touches filter, Object extraData);
    Object visit(Within filter, Object extraData);
    Object visit(After filter, Object extraData);
    Object visit(AnyInteracts filter, Object extraData);
    Object visit(Before filter, Object extraData);
    Object visit(Begins filter, Object extraData);
    Object visit(BegunBy filter, Object extraData);
    Object visit(During filter, Object extraData);
    Object visit(EndedBy filter, Object extraData);
    Object visit(Ends filter, Object extraData);
    Object visit(Meets filter, Object extraData);
    Object visit(MetBy filter, Object extraData);
    Object visit(OverlappedBy filter, Object extraData);
    Object visit(TContains filter, Object extraData);
    Object visit(TEquals filter, Object extraData);
    Object visit(TOverlaps filter, Object extraData);
}
