/*
 * Same primitive storage as the double variant but in float arrays, four bytes per element; adding
 * null throws NullPointerException on unboxing.
 */
package nz.org.telbero.engine.util;

import com.google.common.primitives.Floats;

import java.util.Comparator;

final class SegmentedFloatList extends SegmentedList<Float> {
	SegmentedFloatList() {
		super(Float.class);
	}

	@Override
	protected void arraySort(Object segment, Comparator<? super Float> comparator) {
		float[] array = (float[]) segment;
		// Sorting the Guava view sorts the backing float array in place.
		Floats.asList(array).sort(comparator);
	}

	@Override
	protected Float arrayGet(Object segment, int i) {
		return ((float[])segment)[i];
	}

	@Override
	protected void arraySet(Object segment, int i, Float element) {
		((float[])segment)[i] = element;
	}

	@Override
	protected Object newArray(int size) {
		return new float[size];
	}
}
