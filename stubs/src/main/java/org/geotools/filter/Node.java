// Stands in for GeoTools: the base of the filter and expression objects: their parts, equality and text.
package org.geotools.filter;

import java.util.Arrays;
import org.geotools.api.filter.expression.Expression;

abstract class Node {
    Object[] parts;

    Node(Object... parts) {
        this.parts = parts;
    }

    // Sets the parts of a new node, so the many small node classes need no constructor.
    static <N extends Node> N of(N node, Object... parts) {
        node.parts = parts;
        return node;
    }

    Object[] parts() { return parts; }

    Expression expression(int i) { return (Expression) parts[i]; }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(parts(), ((Node) o).parts());
    }

    @Override
    public int hashCode() { return Arrays.hashCode(parts()); }

    @Override
    public String toString() { return getClass().getSimpleName() + Arrays.toString(parts()); }
}
