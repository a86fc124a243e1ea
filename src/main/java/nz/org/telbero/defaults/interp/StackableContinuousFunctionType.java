package nz.org.telbero.defaults.interp;

import java.lang.reflect.Array;
import java.util.Arrays;

import javax.annotation.Nullable;

import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.rl.RealizedExpression;
import nz.org.telbero.engine.rl.ScopedLambdaExpression;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.engine.types.Types;

/**
 * The base class for continuous functions that can be stacked.
 * There are three possible variants of StackableContinuousFunctionType, which are handled
 * by this class via compressed/uncompressed flags. Variants:
 *
 * <ol>
 * <li><strong>Compressed tuples</strong>: Functions that return a struct type made up of floating members
 * <li><strong>Uncompressed values</strong>: Functions whose values are stored as they are
 * <li><strong>Compressed floats</strong>: Functions that return a floating type
 * </ol>
 */
abstract class StackableContinuousFunctionType<F extends StackableContinuousFunction>
    extends ContinuousFunctionType {

  private final boolean compress;
  private final int numCompressedMembers;
  private final Struct uncompressedType;

  /**
   * Works out how many floats each value takes when compressed, failing if compression was asked
   * for but the return type can't be compressed.
   *
   * @param dimensions the number of dimensions of the function
   * @param valueExpression the expression to use to compute the function value
   */
  StackableContinuousFunctionType(
      int dimensions,
      RealizedExpression valueExpression,
      Type returnType,
      boolean compress) {
    super(dimensions, valueExpression, returnType);
    this.compress = compress;
    // Null when the return type holds no struct. The float-only and uncompressed variants then
    // take the other branches.
    this.uncompressedType = returnType.find(Struct.class).orElse(null);

    if (null == this.uncompressedType) {

      if (returnType.equals(Types.FLOATING)) {
        numCompressedMembers = 1;
      } else {
        numCompressedMembers = 0;
      }

    } else if (compress) {

      for (Struct.StructMember member : uncompressedType.getMembers()) {

        if (member.getType() != Types.FLOATING) {
          throw new IllegalArgumentException(
              "Result type not suitable for compression: " + returnType);
        }
      }

      numCompressedMembers = uncompressedType.size();

    } else {
      numCompressedMembers = 0;
    }

    // A non-struct, non-floating type leaves zero members, so asking to compress it fails here.
    if (compress && numCompressedMembers == 0) {
      throw new IllegalArgumentException("Result type not suitable for compression: " + returnType);
    }
  }

  /**
   * Method that collaborating {@link StackableContinuousFunction} uses to request values.
   *
   * @param accum the accumulator object.
   * @param arrayIndex the index of the element in the values array
   * @return the value of the function at the given index
   */
  abstract Object getOrComputeValue(F accum, int arrayIndex);

  void populate(F accum) {

    // Every index is computed here, so the lambda is not needed once the loop ends.
    for (int i = this.getSize() - 1; i >= 0; --i) {
      getOrComputeValue(accum, i);
    }

    // Null the lambda
    accum.lambda = null;
  }

  abstract F newFunction(@Nullable ScopedLambdaExpression lambda);

  F newAccumulator() {
    return newFunction(null);
  }

  /**
   * Create a new array to store the function values. When compressed, the array is filled with NaN
   * to mark values that are not yet set.
   *
   * @return The new array.
   */
  public Object newArray() {

    int size = getSize();

    if (compress) {
      // For example, size 10 with 3 members gives 30 floats. A non-struct floating type has one
      // member, giving 10.
      float[] floats = new float[size * numCompressedMembers];
      Arrays.fill(floats, Float.NaN);
      return floats;
    } else {
      return new Object[size];
    }
  }

  /**
   * Set the value at the given index of the function's values array
   *
   * @param accum The function to store this value in.
   * @param arrayIndex The index (in the set represented by this type) of the value.
   * @param value The value to store
   */
  public void setValue(F accum, final int arrayIndex, final Object value) {
    if (compress) {

      float[] floats = (float[]) accum.values;

      if (null != uncompressedType) {
        Tuple tuple = (Tuple) value;
        // Each value fills numCompressedMembers adjacent floats. For example, with 3 members,
        // index 2 occupies floats 6 to 8.
        int offset = arrayIndex * numCompressedMembers;
        for (int i = 0; i < numCompressedMembers; ++i) {
          Number member = (Number) tuple.fetch(i);
          floats[offset + i] = member.floatValue();
        }
      } else {
        // With a plain floating return type there is one float per value, so the index is used
        // directly. The value must be a Double.
        floats[arrayIndex] = ((Double) value).floatValue();
      }

    } else {

      ((Object[]) accum.values)[arrayIndex] = value;
    }
  }

  public Object getValue(F accum, int index) {

    if (compress) {

      float[] floats = (float[]) accum.values;

      if (null != uncompressedType) {

        Tuple tuple = Tuple.of(uncompressedType);
        int offset = index * numCompressedMembers;

        // Only the first float of a slot is checked, since setValue writes every member at once.
        // NaN there marks a slot never set, so a stored NaN also reads back as null.
        if (Float.isNaN(floats[offset])) {
          return null;
        }

        for (Struct.StructMember member : uncompressedType.getMembers()) {
          float value = floats[offset++];
          tuple.set(member, (double) value);
        }

        return tuple;

      } else {

        float value = floats[index];

        if (Float.isNaN(value)) {
          return null;
        }

        return (double) value;
      }

    } else {

      // Returns whatever was stored, or null for an index never set.
      return ((Object[]) accum.values)[index];
    }
  }

  /**
   * Get the overall size of the set represented by this StackedFunction.
   *
   * @return size of the values array of each stacked function derived from this type.
   */
  public abstract int getSize();

  public void copyValues(F src, F dst) {
    // The copy length comes from dst, so src must be at least as long and of the same array kind.
    System.arraycopy(src.values, 0, dst.values, 0, Array.getLength(dst.values));
  }
}
