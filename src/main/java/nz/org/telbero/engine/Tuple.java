package nz.org.telbero.engine;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import nz.org.telbero.engine.types.Struct;

/**
 * A value of a {@link Struct}: one slot per member, in member order. A new tuple holds nulls.
 */
@EqualsAndHashCode
public class Tuple {

    @Getter
    private final Struct struct;
    private final Object[] values;

    public Tuple(Struct struct) {
        this.struct = struct;
        this.values = new Object[struct.size()];
    }

    public static Tuple of(Struct struct) {
        return new Tuple(struct);
    }

    public int size() {
        return values.length;
    }

    public Object fetch(int index) {
        return values[index];
    }

    public Tuple set(Struct.StructMember member, Object value) {
        values[member.getIndex()] = value;
        return this;
    }

    /**
     * The values by member key, in member order.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        struct.getMembers().forEach(m -> map.put(m.getKey(), values[m.getIndex()]));
        return map;
    }

    @Override
    public String toString() {
        return "Tuple" + toMap();
    }
}
