package nz.org.telbero.config.ini4j;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.ini4j.Ini;

import lombok.Getter;
import nz.org.telbero.config.Config;
import nz.org.telbero.config.ConfigSection;
import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.resource.ResourceFactory;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * Config read with the legacy ini parser, ini4j: the sections of one project file, or of a
 * directory's project.ini. Imports are not followed.
 */
public class Ini4jConfig implements Config, Ini4jConfigConstants {

    @Getter
    private final URI rootLocation;
    @Getter
    private final List<ConfigSection> all = new ArrayList<>();

    private Ini4jConfig(URI rootLocation) {
        this.rootLocation = rootLocation;
    }

    public static ResultOrProblems<Ini4jConfig> load(URI location, ResourceFactory factory) {
        URI file = "file".equals(location.getScheme()) && Files.isDirectory(Paths.get(location))
                ? location.resolve("project.ini") : location;
        Ini4jConfig config = new Ini4jConfig(location);
        try {
            Ini ini = new Ini();
            ini.getConfig().setMultiSection(true);
            ini.load(new StringReader(factory.load(file).getContentAsString()));
            for (String name : ini.keySet()) {
                ini.getAll(name).forEach(section -> config.all.add(new Ini4jConfigSection(file, section)));
            }
        } catch (IOException | TelberoException e) {
            return ResultOrProblems.failed(Problems.foundWith(Config.class, file.toString(), Problems.caught(e)));
        }
        return ResultOrProblems.of(config);
    }
}
