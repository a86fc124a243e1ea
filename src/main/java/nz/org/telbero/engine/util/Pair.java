/*
 * An immutable two-value holder, made with Pair.of(left, right).
 */
package nz.org.telbero.engine.util;

import lombok.Value;

@Value(staticConstructor = "of")
public class Pair<L, R> {
    L left;
    R right;
}
