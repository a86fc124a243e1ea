package nz.org.telbero.engine.output;

import nz.org.telbero.engine.types.Type;

/**
 * dBase has no null. A null becomes "", which a dbf column of any type holds as blanks, dBase's
 * empty value, so readers see no value rather than a made-up one.
 */
public class ShapeFileNullMapper {

    public Object mapValueIfNecessary(Object value, Type type) {
        return value == null ? "" : value;
    }
}
