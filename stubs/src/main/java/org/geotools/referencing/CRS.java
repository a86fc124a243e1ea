// Stands in for GeoTools: CRS helpers. There is no CRS database and no datum or projection change:
// the only transforms are between CRSs whose WKT is the same but for the AXIS elements.
package org.geotools.referencing;

import java.util.ArrayList;
import java.util.List;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.referencing.crs.WktCRS;
import org.geotools.referencing.wkt.Element;

public final class CRS {
    public enum AxisOrder { EAST_NORTH, NORTH_EAST }

    private CRS() {
    }

    /** The CRS of WKT 1 text, such as a .prj file holds. */
    public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
        try {
            return new WktCRS(Element.parse(wkt));
        } catch (IllegalArgumentException e) {
            throw new FactoryException(e.getMessage());
        }
    }

    /** NORTH_EAST when the first axis points north or south. Without AXIS elements WKT 1 means east first. */
    public static AxisOrder getAxisOrder(CoordinateReferenceSystem crs) {
        List<Object> axes = axes(wkt(crs));
        boolean northFirst = !axes.isEmpty()
            && List.of("NORTH", "SOUTH").contains(((Element) axes.get(0)).values().get(1));
        return northFirst ? AxisOrder.NORTH_EAST : AxisOrder.EAST_NORTH;
    }

    /** The CRS with its AXIS elements in reverse order. */
    public static CoordinateReferenceSystem swapAxes(CoordinateReferenceSystem crs) {
        Element wkt = wkt(crs);
        List<Object> reversed = new ArrayList<>(axes(wkt));
        List<Object> values = new ArrayList<>();
        for (Object value : wkt.values()) {
            values.add(isAxis(value) ? reversed.remove(reversed.size() - 1) : value);
        }
        return new WktCRS(new Element(wkt.keyword(), values));
    }

    /** The identity or an axis swap; any other pair needs a datum or projection change and fails. */
    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target)
            throws FactoryException {
        if (!withoutAxes(wkt(source)).equals(withoutAxes(wkt(target)))) {
            throw new FactoryException("No transform from " + source + " to " + target);
        }
        return getAxisOrder(source) == getAxisOrder(target) ? AxisTransform.IDENTITY : AxisTransform.SWAP;
    }

    private static Element wkt(CoordinateReferenceSystem crs) {
        return ((WktCRS) crs).wkt();
    }

    private static boolean isAxis(Object value) {
        return value instanceof Element element && element.keyword().equals("AXIS");
    }

    private static List<Object> axes(Element wkt) {
        return wkt.values().stream().filter(CRS::isAxis).toList();
    }

    private static Element withoutAxes(Element wkt) {
        List<Object> values = new ArrayList<>();
        for (Object value : wkt.values()) {
            if (!isAxis(value)) {
                values.add(value instanceof Element element ? withoutAxes(element) : value);
            }
        }
        return new Element(wkt.keyword(), values);
    }

    private enum AxisTransform implements MathTransform {
        IDENTITY, SWAP;

        @Override
        public boolean isIdentity() {
            return this == IDENTITY;
        }

        @Override
        public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) {
            for (int i = 0; i < 2 * numPts; i += 2) {
                double x = srcPts[srcOff + i];
                double y = srcPts[srcOff + i + 1];
                dstPts[dstOff + i] = this == SWAP ? y : x;
                dstPts[dstOff + i + 1] = this == SWAP ? x : y;
            }
        }
    }
}
