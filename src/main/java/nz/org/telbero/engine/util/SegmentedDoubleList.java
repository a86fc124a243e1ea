/*
 * Stores SegmentedList elements in primitive double arrays, boxing on each read and unboxing on
 * each write, so adding null throws NullPointerException.
 */
package nz.org.telbero.engine.util;

import com.google.common.primitives.Doubles;

import java.util.Comparator;

final class SegmentedDoubleList extends SegmentedList<Double> {
    SegmentedDoubleList() {
        super(Double.class);
    }

    @Override
    protected void arraySort(Object segment, Comparator<? super Double> comparator) {
        double[] array = (double[]) segment;
        // Guava's list view writes through to the array, so sorting it reorders the segment in
        // place.
        Doubles.asList(array).sort(comparator);
    }

    @Override
    protected Double arrayGet(Object segment, int i) {
        return ((double[]) segment)[i];
    }

    @Override
    protected void arraySet(Object segment, int i, Double element) {
        ((double[])segment)[i] = element;
    }

    @Override
    protected Object newArray(int size) {
        return new double[size];
    }
}
