package nz.org.telbero.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List operations that leave their inputs alone and return a new list.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static <T> List<T> append(List<? extends T> list, T element) {
        List<T> appended = new ArrayList<>(list);
        appended.add(element);
        return appended;
    }

    public static <T> List<T> concat(List<? extends T> first, List<? extends T> second) {
        List<T> joined = new ArrayList<>(first);
        joined.addAll(second);
        return joined;
    }
}
