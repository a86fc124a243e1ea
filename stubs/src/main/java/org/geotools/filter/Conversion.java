// Stands in for GeoTools: the value conversion behind Expression.evaluate(Object, Class).
package org.geotools.filter;

import java.math.BigDecimal;

public final class Conversion {
    private Conversion() {}

    // Null stays null; numbers and numeric text convert to the number classes, anything to
    // String; a bad number and every other case give null.
    public static <T> T convert(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) return type.cast(value);
        if (type == String.class) return type.cast(value.toString());
        try {
            if (value instanceof String s) value = new BigDecimal(s.trim());
            if (value instanceof Number n) return type.cast(number(n, type));
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static Object number(Number n, Class<?> type) {
        if (type == Double.class) return n.doubleValue();
        if (type == Float.class) return n.floatValue();
        if (type == Long.class) return n.longValue();
        if (type == Integer.class) return n.intValue();
        if (type == Short.class) return n.shortValue();
        if (type == Byte.class) return n.byteValue();
        return type == BigDecimal.class ? new BigDecimal(n.toString()) : null;
    }
}
