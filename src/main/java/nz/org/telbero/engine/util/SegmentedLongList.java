/*
 * Keeps SegmentedList elements in primitive long arrays; each get boxes a Long and each add
 * unboxes one, so null cannot be stored.
 */
package nz.org.telbero.engine.util;

import com.google.common.primitives.Longs;

import java.util.Comparator;

final class SegmentedLongList extends SegmentedList<Long> {
    SegmentedLongList() {
        super(Long.class);
    }

    @Override
    protected void arraySort(Object segment, Comparator<? super Long> comparator) {
        long[] array = (long[]) segment;
        // The Guava view is backed by the segment, so the sort lands in the array itself.
        Longs.asList(array).sort(comparator);
    }

    @Override
    protected Long arrayGet(Object segment, int i) {
        return ((long[]) segment)[i];
    }

    @Override
    protected void arraySet(Object segment, int i, Long element) {
        ((long[])segment)[i] = element;
    }

    @Override
    protected Object newArray(int size) {
        return new long[size];
    }
}
