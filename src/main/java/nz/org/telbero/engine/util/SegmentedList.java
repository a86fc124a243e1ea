/*
 * An append-only list that keeps its elements in a chain of arrays whose lengths double from 16 up
 * to 65536, so growing never copies earlier elements. Subclasses supply the array kind through
 * newArray, arrayGet, arraySet and arraySort, letting numbers live in primitive arrays, and
 * forClass and forType pick the subclass. Appending another segmented list of the same component
 * type links its arrays instead of copying elements, and sorting first packs every segment into
 * one array.
 */
package nz.org.telbero.engine.util;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;

public abstract class SegmentedList<T> extends AbstractList<T> {
    private int size;

    /**
     * Every segment except the last is full, and lastSegment is the final entry, or an unlisted
     * empty array when there are no segments.
     */
    private final LinkedList<Object> segments = new LinkedList<>();
    private int lastSegmentSize = 0;
    /**
     * Starts empty so the first add sees it as full and allocates the first real segment; only its
     * length is ever read.
     */
    private Object lastSegment = new Object[0];
    private final Class<? super T> componentType;

    @SuppressWarnings("unchecked")
    public static <T> List<T> forClass(Class<T> componentType) {
        assert componentType != Tuple.class : "Use forType instead";
        if (componentType == Double.class) {
            return (SegmentedList<T>) new SegmentedDoubleList();
        } else if (componentType == Float.class) {
            return (SegmentedList<T>) new SegmentedFloatList();
        } else if (componentType == Long.class) {
            return (SegmentedList<T>) new SegmentedLongList();
        } else {
            return (SegmentedList<T>) new SegmentedObjectList();
        }
    }

    /**
     * For types other than a struct, return a list of this type.
     * For struct types, return a list of tuples which support the properties of that struct
     * (we could do something smartish like have one array per column, but let's see if
     * that actually is needed before embarking on the complicated stuff).
     *
     * Nullable types always use an object list, to support nulls.
     *
     * For scalar types, the primitive arrays are used, to reduce memory
     * they take up (in exchange for the occasional boxing when we overflow, as there's no
     * java generics for primitive types).
     *
     * @param type - must not be RSList
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> forType(Type type) {
        Class<T> componentType = (Class<T>)type.internalType();
        // Tested first because primitive segments cannot hold null.
        if (Nullable.is(type)) {
            return (List<T>)new SegmentedObjectList();
        } else if (type instanceof Struct struct) {
            return (List<T>)new SegmentedTupleList(struct);
        } else
        return SegmentedList.forClass(componentType);
    }

    @Override
    public T get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("" + index);
        }
        // With one segment, the index maps straight into lastSegment; otherwise the iterator is
        // walked, costing time in proportion to index.
        if (segments.size() == 1) {
            return arrayGet(lastSegment, index);
        }
        int ctr = 0;
        Iterator<T> iter = iterator();
        while (ctr != index) {
            ctr++;
            iter.next();
        }
        return iter.next();
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void add(int index, T element) {
        throw new UnsupportedOperationException();
    }



    @Override
    public boolean add(T element) {
        size++;
        if (lastSegmentSize == Array.getLength(lastSegment)) {
            // advance to next segment
            lastSegment = newArray(nextSegmentSize());
            lastSegmentSize = 0;
            segments.add(lastSegment);
        }
        arraySet(lastSegment, lastSegmentSize++, element);
        return true;
    }

    int nextSegmentSize() {
        // Segment k, counting from 0, gets 2^(4+k) slots: 16, 32, 64, and from the thirteenth
        // segment on always 65536.
        return 1 << Math.min(16, 4 + segments.size());
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean addAll(Collection<? extends T> c) {
        if (c.isEmpty()) {
            return false;
        }
        if (c instanceof SegmentedList<?> rhsListRaw) {
            SegmentedList<T> rhsList = (SegmentedList<T>)rhsListRaw;
            // An identity check, so for example a Double list cannot take a Long list's segments.
            if (rhsList.componentType != this.componentType) {
                throw new ClassCastException(
                        "Can not types " + rhsList.componentType + " and " + componentType
                );
            }
            // Trims both last segments to their filled length, so every linked segment is full and
            // reads never reach unused slots.
            fitLastSegmentToSize();
            rhsList.fitLastSegmentToSize();

            // The arrays are linked rather than copied, so this list and rhs then hold the same
            // segment arrays.
            for (Object segment : rhsList.segments) {
                this.segments.addLast(segment);
            }
            // The linked last segment is full, so the next add starts a new segment.
            lastSegment = segments.getLast();
            lastSegmentSize = Array.getLength(lastSegment);
            this.size += rhsList.size;
            return true;
        }
        else return super.addAll(c);
    }

    public SegmentedList<T> fold(SegmentedList<T> rhs) {
        addAll(rhs);
        return this;
    }

    int getNumSegments() {
        return segments.size();
    }


    @Override
    public Iterator<T> iterator() {
        return new Iter();
    }

    class Iter implements Iterator<T> {
        /**
         * Captured at creation, so elements appended afterwards are not visited by this iterator.
         */
        private final int size;

        Iter() {
            this.segmentIter = segments.iterator();
            this.size = SegmentedList.this.size;
        }

        private Iterator<Object> segmentIter;
        private Object segment = new Object[0];
        private int counter = 0;
        private int segmentCounter = 0;

        @Override
        public boolean hasNext() {
            return this.counter < size;
        }

        @Override
        public T next() {
            if (counter >= size) {
                throw new NoSuchElementException();
            }
            // Because every segment but the last is full, counter reaching size stops iteration
            // before any unfilled slot of the last segment.
            if (segmentCounter >= Array.getLength(segment)) {
                segment = segmentIter.next();
                segmentCounter = 0;
            }
            counter++;
            return arrayGet(segment, segmentCounter++);
        }
    }

    @Override
    public void sort(Comparator<? super T> c) {
        // Packs all elements into one array of exactly size slots, then sorts that single segment.
        compactArrays();
        arraySort(lastSegment, c);
    }

    private void fitLastSegmentToSize() {
        if (Array.getLength(lastSegment) == lastSegmentSize) {
            return;
        }
        Object resizedLastSegment = newArray(lastSegmentSize);
        System.arraycopy(lastSegment, 0, resizedLastSegment, 0, lastSegmentSize);
        // Swaps in the trimmed copy so the segment list and lastSegment still refer to the same
        // array.
        segments.removeLast();
        segments.addLast(resizedLastSegment);
        lastSegment = resizedLastSegment;
    }


    protected abstract Object newArray(int size);

    protected abstract void arraySet(Object segment, int i, T element);

    protected abstract T arrayGet(Object segment, int i);

    protected abstract void arraySort(Object segment, Comparator<? super T> comparator);

    private void compactArrays() {

        Object newArray = newArray(size);
        int counter = 0;
        int remaining = this.size;
        Iterator<Object> iter = segments.iterator();
        while (iter.hasNext()) {
            Object segment = iter.next();
            iter.remove();
            int segmentLength = Array.getLength(segment);
            // Copies only the filled part of the final segment: with 20 elements in segments of 16
            // and 32, the second copy takes min(32, 4) = 4.
            System.arraycopy(
                    segment, 0,
                    newArray, counter,
                    Math.min(segmentLength, remaining)
            );
            counter += segmentLength;
            remaining -= segmentLength;
        }
        lastSegment = newArray;
        lastSegmentSize = size;
        // An empty list keeps no segment, as before its first add, so no segment is ever empty.
        if (size > 0) {
            this.segments.add(lastSegment);
        }
    }

    SegmentedList(final Class<? super T> componentType) {
        this.componentType = componentType;
    }
}
