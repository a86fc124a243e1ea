package nz.org.telbero.dsl;

import lombok.Value;

/**
 * A place in source text. Lines and columns count from 1.
 */
@Value
public class SourceLocation {
    int line;
    int column;

    @Override
    public String toString() {
        return "line " + line + ", column " + column;
    }
}
