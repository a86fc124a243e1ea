/*
 * Backs SegmentedList with plain Object arrays, which unlike the primitive variants can hold null;
 * used for nullable types and for classes other than Double, Float and Long.
 */
package nz.org.telbero.engine.util;

import java.util.Arrays;
import java.util.Comparator;

final class SegmentedObjectList extends SegmentedList<Object> {
    SegmentedObjectList() {
        super(Object.class);
    }

    @Override
    protected void arraySort(Object segment, Comparator<? super Object> comparator) {
        Object[] array = (Object[]) segment;
        // Arrays.asList wraps the segment without copying, so sorting the view rearranges the
        // segment in place.
        Arrays.asList(array).sort(comparator);
    }

    @Override
    protected Object arrayGet(Object segment, int i) {
        return ((Object[])segment)[i];
    }

    @Override
    protected void arraySet(Object segment, int i, Object element) {
        ((Object[])segment)[i] = element;
    }

    @Override
    protected Object newArray(int size) {
        return new Object[size];
    }
}
