/*
 * Loads INI project configuration into an ordered map of named sections and turns each loading
 * failure into a problem rather than letting it escape. load picks a starting point from the URI
 * scheme and drives the nested Builder. The Builder parses each file, adds its sections through
 * add, and follows imports named in a file's project section. For file URIs with auto-import set
 * to true, it also walks the directory tree. All these steps share one IniConfig and one problem
 * list, and the final result fails if any collected problem is an error.
 */
package nz.org.telbero.config.ini;

import com.google.common.base.Strings;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import nz.org.telbero.config.Config;
import nz.org.telbero.config.ConfigProblems;
import nz.org.telbero.config.ConfigSection;
import nz.org.telbero.config.ini4j.Ini4jConfigConstants;
import nz.org.telbero.config.ini4j.Ini4jConfigSection;
import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.resource.Resource;
import nz.org.telbero.engine.resource.ResourceFactory;
import nz.org.telbero.engine.resource.ResourceProblems;
import nz.org.telbero.ini.IniFile;
import nz.org.telbero.ini.IniParser2;
import nz.org.telbero.ini.Section;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemException;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IniConfig implements Config, Ini4jConfigConstants {
    private static final Logger log = LoggerFactory.getLogger(IniConfig.class);

    private static final String FILE_PROTO = "file";

    private final URI rootLocation;

    /**
     * Keys are the section names after prefixing, and insertion order is kept, so getAll lists
     * sections in the order the files and imports were read.
     */
    private final LinkedHashMap<String, IniConfigSection> sections = new LinkedHashMap<>();

    public static IniConfig fromIniFile(URI location, IniFile inifile) {
        IniConfig config = new IniConfig(location);
        config.add(inifile, location);
        return config;
    }

    /**
     * With a "file" scheme, loadFromFiles accepts either a directory or an ini file. Any other
     * scheme loads the single resource at base with no type prefix. Problems found during loading
     * are gathered in builder.problems instead of being thrown.
     */
    public static ResultOrProblems<IniConfig> load(URI base, ResourceFactory factory) {
        Builder builder = new Builder(factory, new IniConfig(base));
        try {
            if (FILE_PROTO.equals(base.getScheme())) {
                builder.loadFromFiles(base);
            } else {
                builder.loadInifile(base, null);
            }
        } catch (ProblemException e) {
            return e.toResult();
        } catch (TelberoException e) {
            return ResultOrProblems.failed(Problems.caught(e));
        }

        // Duplicate sections and other collected problems only fail the load when one of them is
        // an error; otherwise they travel with the config as warnings.
        if (Problem.hasErrors(builder.problems)) {
            return ResultOrProblems.failed(builder.problems);
        } else {
            return ResultOrProblems.of(builder.building, builder.problems);
        }
    }

    @Override
    public List<ConfigSection> getAll() {
        return sections.values().stream().collect(Collectors.toList());
    }

    public Optional<ConfigSection> getSection(String name) {
        return Optional.ofNullable(sections.get(name));
    }

    /**
     * Passing an empty prefix leaves every name unchanged, because every name starts with the
     * empty string.
     */
    public List<Problem> add(IniFile ini, URI location) {
        return add(ini, location, "");
    }

    /**
     * Add the sections within an IniFile to the config.
     *
     * If supplied an implicitPrefix, we will add the prefix to any unprefixed sections.
     *
     * @param ini the parsed IniFile.
     * @param location the resource location for the parsed inifile.
     * @param implicitPrefix a prefix we'll apply to unprefixed sections.
     */
    public List<Problem> add(IniFile ini, URI location, String implicitPrefix) {
        // This is captured before the loop, so only a call that begins on an empty config can
        // register a project section under the plain name "project".
        boolean origSectionsEmpty = sections.isEmpty();
        LinkedList<Problem> problems = new LinkedList<>();
        for ( var s : ini.getSections()) {
            String nameToUse;
            // Each file's project section is keyed by its location (for example "project
            // file:/p/project.ini"), so project sections from different files do not count as
            // duplicates of one another.
            if (s.getName().equals("project")) {
                nameToUse = "project " + location;
            } else if (implicitPrefix == null) {
                nameToUse = s.getName();
            } else if (s.getName().startsWith(implicitPrefix)) {
                nameToUse = s.getName();
            } else {
                nameToUse = implicitPrefix + s.getName();
            }
            IniConfigSection newSection = new IniConfigSection(location, nameToUse, s);
            var section = sections.get(nameToUse);
            // A name that is already present keeps its first definition; the new one is dropped
            // and reported with both locations.
            if (section != null) {
                problems.add(ConfigProblems.get().duplicateSection(newSection.getName(),
                      section.getLocation(), newSection.getLocation()));
                continue;
            } else {
                log.debug("Adding section {}", newSection.getName());
                // When this section is stored under "project", putIfAbsent keeps any earlier entry
                // with that name, and the location-qualified key is not stored.
                if (s.getName().equals("project") && origSectionsEmpty) {
                    //  put this section under 'project' so we can access it under the simple name
                    sections.putIfAbsent("project", new IniConfigSection(location, "project", s));
                } else {
                    sections.put(newSection.getName(), newSection);
                }
            }
        }
        return problems;
    }
    
    public IniConfig(URI rootLocation) {
        this.rootLocation = rootLocation;
    }

    @Override
    public URI getRootLocation() {
        return rootLocation;
    }
    
    /**
     * Holds the config being filled and the problems gathered across the whole load, including
     * every nested import. load reads both fields once loading returns.
     */
    static class Builder implements Ini4jConfigConstants {
        final ResourceFactory factory;
        final IniConfig building;
        final List<Problem> problems = new LinkedList<>();
        
        /**
         * Parses one resource, adds its sections under the given type prefix, then follows the
         * imports from its first project section. The parsed file is returned for callers that
         * need it.
         */
        IniFile loadInifile(URI location, String prefix) {
            Resource resource = factory.load(location);
            try {
                IniParser2 parser = new IniParser2();
                IniFile root = parser.parse(resource.getContentAsString());

                List<Section> projectSections = root.getSections().stream().filter(s -> s.getName().equals("project")).toList();
                
                Section projectSection = null;
                // Only the first project section supplies imports; each extra one in the same file
                // is reported as a duplicate at this location.
                if (projectSections != null) {
                    for (int i = 0; i < projectSections.size(); i++) {
                        if (i == 0) { 
                            projectSection = projectSections.get(i);
                        } else {
                            problems.add(ConfigProblems.get().duplicateSection("project", location, location));
                        }
                    }
                }
                
                // The prefix gets a trailing space, so prefix "model" turns section "foo" into
                // "model foo". A null or empty prefix becomes "" and leaves names unchanged.
                problems.addAll(building.add(root, resource.getLocation(), Strings.isNullOrEmpty(prefix) ? "" : prefix + " "));
                
                // Imports are loaded after this file's sections are added, so an imported section
                // with the same name is the one reported as a duplicate.
                if (projectSection != null) { 
                    addImports(projectSection, location);
                }
                
                return root;
            } catch (RuntimeException e) {
                throw new TelberoException(Problems.foundWith(Config.class,
                        location.toString(), Problems.caught(e)));
            }
        }

        /**
         * Typed import keys come from TYPE_PREFIXES. Each value is resolved against this file's
         * URI and loaded with the matching type prefix. Imported files go through loadInifile too,
         * so their own project sections can import further.
         */
        private void addImports(Section section, URI uri) { 
            if (section != null) {
                for (Map.Entry<String,String> entry : Ini4jConfigSection.TYPE_PREFIXES.entrySet()) {
                    String importType = entry.getKey();
                    List<String> imports = section.getAll(importType);
                    if (imports == null) {
                        continue;
                    }
                    
                    for (String importThis : imports) {
                        // typed lists take only ini files; the untyped import list below takes everything
                        if (! importThis.endsWith(".ini")) {
                            continue;
                        }

                        // A relative name such as "models/a.ini" resolves against the importing
                        // file, for example to file:/p/models/a.ini.
                        URI importLocation = uri.resolve(importThis);
                        log.debug("Processing import {}", importLocation);
                        loadInifile(importLocation, entry.getValue());
                    }
                }
            }
            // we'll always import items with no known type
            List<String> imports = section.getAll("import");
            // Untyped imports skip the ".ini" check and load with no prefix, so their section
            // names are kept as written.
            if (imports != null) {
                for (String untypedImport : imports) {
                    URI importLocation = uri.resolve(untypedImport);
                    log.debug("Processing import {}", importLocation);
                    loadInifile(importLocation, null);
                }                
            }
        }
        
        /**
         * Fails with a not-found problem if the path does not exist. Otherwise it loads the
         * project file, then scans the directory only when auto-import is enabled.
         */
        void loadFromFiles(URI base) throws ProblemException {
            File baseFile = Paths.get(base).toFile();
            if (!baseFile.exists()) {
                throw new ProblemException(ResourceProblems.get().notFound(base));
            }
            
            File dir;
            URI projectIniLocation;
            // A directory is expected to hold project.ini. When given a file, that file is the
            // project file and its parent directory is scanned.
            if (baseFile.isDirectory()) {
                dir = baseFile;
                projectIniLocation = base.resolve("project.ini");
            } else {
                dir = baseFile.getParentFile();
                projectIniLocation = base;
            }
            
            // load the project file first
            loadInifile(projectIniLocation, null);
            // Only the exact value "true" enables scanning. A missing project section, a missing
            // key or a value that failed to read all fall back to "false". getSection("project")
            // only finds a project section that add stored under the plain name.
            boolean autoimport = "true".equals(
                    building.getSection("project")
                            .flatMap(section -> section.getOne("auto-import"))
                            .map(ror -> ror.orElse(null))
                            .orElse("false"));
            
            if (autoimport) {
                addRecursively(dir, 0);
            }
        }
        
        /**
         * Loads .ini files whose name gives a well-known type prefix and skips the rest. depth
         * counts the levels below the scanned root, starting at 0.
         */
        void addRecursively(File dir, int depth) {
            if (dir.isDirectory() && dir.canRead()) {
                // process regular files
                for (File inifile : dir.listFiles((File d, String name) -> {
                    return name.endsWith(".ini");
                }) ) {
                    // Files for which getWellKnownTypePrefix returns null are skipped, and each
                    // loaded file's sections get that prefix.
                    String prefix = getWellKnownTypePrefix(inifile.getName());
                    if (prefix != null) {
                        loadInifile(inifile.toURI(), prefix);
                    }
                }
                // stop recursing if we've hit the limit
                if (depth == 64) {
                    // Files in a depth-64 directory are still loaded, but its subdirectories are
                    // not, so the scan covers levels 0 through 64.
                    log.warn("Recursion limit reached, not descending in to directories below {}", dir);
                    return;
                }
                
                // descend into subdirectories and process files
                depth++;
                // Each subdirectory is visited with the incremented depth, so siblings share the
                // same level.
                for (File subdir : dir.listFiles(file -> file.isDirectory())) {
                    addRecursively(subdir, depth);
                }
            }
        }
        
        public Builder(ResourceFactory factory, IniConfig building) {
            this.factory = factory;
            this.building = building;
        }
    }
}
