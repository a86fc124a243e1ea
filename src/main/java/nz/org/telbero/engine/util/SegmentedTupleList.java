/*
 * Fills SegmentedList's array hooks for tuples: every segment is a Tuple[] and each hook casts to
 * it.
 */
package nz.org.telbero.engine.util;

import java.util.Arrays;
import java.util.Comparator;

import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.Struct;

/**
 * Holds tuples of one struct type as they are, one object per element.
 */
final class SegmentedTupleList extends SegmentedList<Tuple> {

    /**
     * The struct type is not kept; tuples are stored by reference.
     */
    SegmentedTupleList(Struct type) {
        super(Tuple.class);
    }

    @Override
    protected void arraySort(Object segment, Comparator<? super Tuple> comparator) {
        // Arrays.asList is a view over the array, so sorting it sorts the segment in place.
        Arrays.asList((Tuple[]) segment).sort(comparator);
    }

    @Override
    protected Tuple arrayGet(Object segment, int i) {
        return ((Tuple[]) segment)[i];
    }

    @Override
    protected void arraySet(Object segment, int i, Tuple element) {
        ((Tuple[]) segment)[i] = element;
    }

    @Override
    protected Object newArray(int size) {
        return new Tuple[size];
    }
}
