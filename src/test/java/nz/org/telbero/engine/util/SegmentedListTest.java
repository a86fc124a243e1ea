/*
 * Checks SegmentedList, a List that stores elements across several segments and is made for an
 * engine type or a Java class. It covers growth across segments, indexing, sorting, folding one
 * list into another, and holding nulls and tuples.
 */
package nz.org.telbero.engine.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Types;

class SegmentedListTest {

    @Test
    void growsAcrossSegmentsAndSorts() {
        List<Long> longs = SegmentedList.forType(Types.INTEGER);
        for (long i = 0; i < 200; i++) {
            longs.add(i);
        }
        // 200 added longs fill four segments.
        assertEquals(4, ((SegmentedList<Long>) longs).getNumSegments());
        assertEquals(150L, longs.get(150));
        // 0 + 1 + ... + 199 = 199 * 200 / 2 = 19900.
        assertEquals(19900L, longs.stream().mapToLong(Long::longValue).sum());
        // Sorting spans all segments: after reversing, index 0 holds 199 and index 199 holds 0.
        longs.sort(Comparator.reverseOrder());
        assertEquals(199L, longs.get(0));
        assertEquals(0L, longs.get(199));
        // An index equal to the size throws, as for any List.
        assertThrows(IndexOutOfBoundsException.class, () -> longs.get(200));

        List<Long> sortedEmpty = SegmentedList.forType(Types.INTEGER);
        // Sorting an empty list must leave it usable: later adds still go in order.
        sortedEmpty.sort(Comparator.naturalOrder());
        sortedEmpty.add(1L);
        sortedEmpty.add(2L);
        assertEquals(List.of(1L, 2L), new ArrayList<>(sortedEmpty));
    }

    @Test
    void foldsTwoListsIntoOne() {
        SegmentedList<Double> left = (SegmentedList<Double>) SegmentedList.forClass(Double.class);
        SegmentedList<Double> right = (SegmentedList<Double>) SegmentedList.forClass(Double.class);
        for (int i = 0; i < 20; i++) {
            left.add((double) i);
            right.add(100.0 + i);
        }
        // fold moves right's 20 elements onto the end of left, and the add on its result lands in
        // left too: 20 + 20 + 1 = 41. Index 39 is right's last value, 119.0, and index 40 is -1.0.
        left.fold(right).add(-1.0);
        assertEquals(41, left.size());
        assertEquals(119.0, left.get(39));
        assertEquals(-1.0, left.get(40));
        // toArray gives the elements in the same order as iteration.
        assertEquals(new ArrayList<>(left), Arrays.asList(left.toArray()));
        List<Double> objects = SegmentedList.forType(Nullable.of(Types.FLOATING));
        objects.add(1.0);
        // A list made for nullable floating does not match one made for Double.class, so addAll
        // throws ClassCastException.
        assertThrows(ClassCastException.class, () -> left.addAll(objects));
    }

    @Test
    void holdsNullsAndTuples() {
        List<Object> nullable = SegmentedList.forType(Nullable.of(Types.FLOATING));
        // A nullable element type lets the list store null beside values.
        nullable.add(null);
        nullable.add(1.5);
        assertEquals(Arrays.asList(null, 1.5), new ArrayList<>(nullable));

        Struct struct = Struct.builder().add("a", Types.INTEGER).build();
        List<Tuple> tuples = SegmentedList.forType(struct);
        tuples.add(new Tuple(struct).set(struct.getEntry("a"), 7L));
        // A struct type gives a list of Tuples; fetch(0) reads the first member, a = 7.
        assertEquals(7L, tuples.get(0).fetch(0));
    }
}
