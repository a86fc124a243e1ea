package nz.org.telbero.engine.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmark resolvers the engine has, in the order they were added.
 */
public class DefaultBookmarkResolvers {

    private final List<BookmarkResolver> resolvers = new ArrayList<>();

    public void add(BookmarkResolver resolver) {
        resolvers.add(resolver);
    }
}
