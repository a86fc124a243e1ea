// Stands in for GeoTools: moves coordinates from one CRS to another.
package org.geotools.api.referencing.operation;

public interface MathTransform {
    boolean isIdentity();

    /** Transforms numPts x, y pairs; src and dst may be the same array. */
    void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts);
}
