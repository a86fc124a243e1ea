package nz.org.telbero.engine.data;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The bookmark resolvers the engine has, in the order they were added.
 */
public class DefaultBookmarkResolvers {

    @Getter
    private final List<BookmarkResolver> resolvers = new ArrayList<>();

    public void add(BookmarkResolver resolver) {
        resolvers.add(resolver);
    }
}
