/*
 * Loads a project's ini files into IniConfig sections. load picks the root file, loadFile reads it
 * and then follows its imports recursively, and an auto-import walk optionally adds well-known
 * files from the directory tree. Every file is read through the same resource factory. Problems
 * from all files gather in one list that decides the outcome.
 */
package nz.org.telbero.config.ini4j;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.ini4j.Ini;

import nz.org.telbero.config.Config;
import nz.org.telbero.config.ConfigProblems;
import nz.org.telbero.config.ini.IniConfig;
import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.resource.Resource;
import nz.org.telbero.engine.resource.ResourceFactory;
import nz.org.telbero.engine.resource.UriHelper;
import nz.org.telbero.ini.IniFile;
import nz.org.telbero.ini.Section;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;

/**
 * Config read with the legacy ini parser, ini4j. It follows the same imports and auto-import as
 * IniConfig, whose add names the sections and reports duplicates.
 */
public class Ini4jConfig extends IniConfig {

    private final ResourceFactory factory;
    /**
     * Problems are shared by every file loaded through this instance.
     */
    private final List<Problem> problems = new ArrayList<>();

    /**
     * Instances are made only through load.
     */
    private Ini4jConfig(URI rootLocation, ResourceFactory factory) {
        super(rootLocation);
        this.factory = factory;
    }

    public static ResultOrProblems<IniConfig> load(URI location, ResourceFactory factory) {
        boolean isFile = UriHelper.isFile(location);
        // A file URI that names a directory is read through the project.ini inside it.
        URI file = isFile && Files.isDirectory(Paths.get(location)) ? location.resolve("project.ini") : location;
        // The root location stays the given location, not the resolved project.ini.
        Ini4jConfig config = new Ini4jConfig(location, factory);
        try {
            config.loadFile(file, null);
            // Auto-import runs only for file locations, and only when the project section's
            // auto-import is exactly "true". A missing section or key, or a key with several
            // values, gives null here, so no auto-import happens.
            if (isFile && "true".equals(config.getSection("project").flatMap(s -> s.getOne("auto-import"))
                    .map(value -> value.orElse(null)).orElse(null))) {
                // The walk starts in the directory that holds the root file. project.ini itself
                // maps to no prefix, so it is not read again.
                config.addRecursively(new File(file).getParentFile(), 0);
            }
        } catch (TelberoException e) {
            // A thrown failure drops the problems gathered so far and returns only the caught one.
            return ResultOrProblems.failed(Problems.caught(e));
        }
        // Any error fails the load with every problem; warnings travel with the config.
        return Problem.hasErrors(config.problems) ? ResultOrProblems.failed(config.problems)
                : ResultOrProblems.of(config, config.problems);
    }

    /**
     * Adds the file's sections, then follows the imports of its first project section.
     */
    private void loadFile(URI location, String prefix) {
        Resource resource = factory.load(location);
        try {
            Ini ini = new Ini();
            // Repeated section names are kept as separate sections rather than merged.
            ini.getConfig().setMultiSection(true);
            ini.load(new StringReader(resource.getContentAsString()));
            List<Section> sections = new ArrayList<>();
            ini.keySet().forEach(name -> ini.getAll(name).forEach(s -> sections.add(new Ini4jConfigSection(s))));
            List<Section> projects = sections.stream().filter(s -> s.getName().equals("project")).toList();
            // Only the first project section counts; each later one adds a warning naming this
            // file as both locations.
            projects.stream().skip(1).forEach(s -> problems.add(ConfigProblems.get().duplicateSection("project", location, location)));
            // A prefix such as "model" becomes "model ", so [flood] is named "model flood"; a null
            // prefix leaves names as written.
            problems.addAll(add(new IniFile(sections), resource.getLocation(), prefix == null ? "" : prefix + " "));
            if (!projects.isEmpty()) {
                // For example, models = flood.ini loads flood.ini, resolved against this file's
                // location, with the prefix "model". Entries not ending in .ini are skipped.
                for (Map.Entry<String, String> entry : TYPE_PREFIXES.entrySet()) {
                    imports(projects.get(0), entry.getKey()).stream().filter(i -> i.endsWith(".ini"))
                            .forEach(i -> loadFile(location.resolve(i), entry.getValue()));
                }
                // Plain imports are loaded after the typed ones, and their sections keep their own
                // names.
                imports(projects.get(0), "import").forEach(i -> loadFile(location.resolve(i), null));
            }
        } catch (IOException | RuntimeException e) {
            throw new TelberoException(Problems.foundWith(Config.class, location.toString(), Problems.caught(e)));
        }
    }

    private static List<String> imports(Section project, String key) {
        // A missing key gives an empty list, so callers need no null check.
        return Optional.ofNullable(project.getAll(key)).orElse(List.of());
    }

    /**
     * Files named like an import key, in the directory and then in its subdirectories.
     */
    private void addRecursively(File dir, int depth) {
        // Only files whose names give a prefix are read, e.g. models.ini with "model".
        for (File file : dir.listFiles(f -> getWellKnownTypePrefix(f.getName()) != null)) {
            loadFile(file.toURI(), getWellKnownTypePrefix(file.getName()));
        }
        // Subdirectories are descended at most 64 levels below the start.
        if (depth < 64) {
            for (File subdir : dir.listFiles(File::isDirectory)) {
                addRecursively(subdir, depth + 1);
            }
        }
    }
}
