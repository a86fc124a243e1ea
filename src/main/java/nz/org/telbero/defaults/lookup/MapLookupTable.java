/*
 * Answers lookups from a wrapped map, keeping the key and value types alongside for the getters,
 * equality, hashing and the description string.
 */
package nz.org.telbero.defaults.lookup;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import nz.org.telbero.engine.lookup.LookupTable;
import nz.org.telbero.engine.types.Type;

@EqualsAndHashCode
@AllArgsConstructor
public class MapLookupTable implements LookupTable {


	@Override
	public Object lookup(Object key) {

		// A missing key and a key mapped to null both give null.
		return values.get(key);
	}

	@Override
	public String toString() {

		return String.format("MapLookupTable(keyType=%s, valueType=%s, size=%d)", keyType, valueType, values.size());
	}

	private final Map<?,?> values;
	@Getter
	private final Type keyType;
	@Getter
	private final Type valueType;
}
