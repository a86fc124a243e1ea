/*
 * Tests DefaultEngine building projects from a directory or project.ini URI, how ini files import
 * one another, and the legacy ini4j setting. It also covers plugin feature lookup, the temp
 * directory's lifetime and diagnostics. Each test writes ini files into a JUnit temp directory.
 * Problems reach the shared list through problems::add used as the sink.
 */
package nz.org.telbero.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;

import nz.org.telbero.config.ConfigSection;
import nz.org.telbero.config.ini4j.Ini4jConfig;
import nz.org.telbero.engine.plugin.ExtensionPoints;
import nz.org.telbero.engine.plugin.Plugin;
import nz.org.telbero.engine.plugin.PluginFeature;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;

class DefaultEngineTest {

    @TempDir
    Path dir;

    private final List<Problem> problems = new ArrayList<>();

    /**
     * Parent directories are created first so nested paths such as lib/functions.ini can be
     * written. Lines are joined with \n.
     */
    private void write(String file, String... lines) throws Exception {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), String.join("\n", lines));
    }

    /**
     * project.ini imports extra.ini, which redefines bookmark exposures and adds a hazard
     * bookmark. It lists two models files, one of them notes.txt. lib/functions.ini is named by no
     * key, so it appears only through auto-import.
     */
    private void writeProject() throws Exception {
        write("project.ini", "# the project", "[project]", "auto-import = true", "import = extra.ini",
                "models = flood-models.ini", "models = notes.txt", "[bookmark exposures]", "location = exposures.csv");
        write("extra.ini", "[bookmark exposures]", "location = other.csv", "[bookmark hazard]", "location = hazard.tif");
        write("flood-models.ini", "; flood", "[flood]", "framework = expression");
        write("lib/functions.ini", "[x]", "source = x.txt");
    }

    private static List<String> names(Project project) {
        return project.getConfig().getAll().stream().map(ConfigSection::getName).toList();
    }

    @Test
    void buildsAProjectFromADirectoryWithItsImports() throws Exception {
        writeProject();
        Project project = new DefaultEngine().buildProject(dir.toUri(), problems::add).get();
        // The expected order is project.ini's own sections, then the models file's section renamed
        // model flood, then extra.ini's new hazard bookmark, then lib/functions.ini's section
        // renamed function x. Exactly one problem is reported, and it is not an error.
        assertEquals(List.of("project", "bookmark exposures", "model flood", "bookmark hazard", "function x"), names(project));
        assertEquals(1, problems.size());
        assertFalse(problems.get(0).isError());
        // The duplicate bookmark from extra.ini does not replace the first, so location stays
        // exposures.csv.
        assertEquals("exposures.csv", project.getConfig().getSection("bookmark exposures").get().getOne("location").get().get());
        // Built-in functions are in the function set even though no file declares them.
        assertTrue(project.getFunctionSet().get("abs").isPresent());
        assertTrue(project.getFunctionSet().get("cumulative_log_normal_distribution").isPresent());

        // Pointing at project.ini itself gives the same sections as pointing at its directory.
        Project fromFile = new DefaultEngine().buildProject(dir.resolve("project.ini").toUri(), p -> { }).get();
        assertEquals(names(project), names(fromFile));
    }

    @Test
    void aMissingLocationOrBrokenImportFails() throws Exception {
        ResultOrProblems<Project> missing = new DefaultEngine().buildProject(dir.resolve("nope").toUri(), problems::add);
        assertEquals("notFound", missing.getProblems().get(0).getCode().name());

        // A missing import fails the whole build. The top problem's affected value is
        // project.ini's URI as a string, and the cause is a notFound child.
        write("project.ini", "[project]", "import = missing.ini");
        ResultOrProblems<Project> broken = new DefaultEngine().buildProject(dir.toUri(), problems::add);
        assertFalse(broken.isPresent());
        Problem problem = broken.getProblems().get(0);
        assertEquals(dir.resolve("project.ini").toUri(), URI.create((String) problem.getAffected()));
        assertEquals("notFound", problem.getChildren().get(0).getCode().name());

        write("project.ini", "[project]", "auto-import = true", "auto-import = false", "not a key");
        assertTrue(new DefaultEngine().buildProject(dir.toUri(), problems::add).getProblems().get(0).toString()
                .contains("Line 4"));
    }

    @Test
    void typedImportsLoadInAFixedOrder() throws Exception {
        // The imports are declared as types, bookmarks, models, functions, yet the sections come
        // out as functions, models, bookmarks, types. The kind prefix is added to each section
        // name.
        write("project.ini", "[project]", "types = t.ini", "bookmarks = b.ini", "models = m.ini", "functions = f.ini");
        for (String name : List.of("t", "b", "m", "f")) {
            write(name + ".ini", "[" + name + "]");
        }
        assertEquals(List.of("project", "function f", "model m", "bookmark b", "type t"),
                names(new DefaultEngine().buildProject(dir.toUri(), problems::add).get()));
    }

    @Test
    void aRepeatedProjectSectionKeepsTheFirst() throws Exception {
        // A second [project] section is dropped with one problem, and the first section's values
        // win.
        write("project.ini", "[project]", "auto-import = true", "[project]", "auto-import = false");
        Project project = new DefaultEngine().buildProject(dir.toUri(), problems::add).get();
        assertEquals(List.of("project"), names(project));
        assertEquals("true", project.getConfig().getSection("project").get().getOne("auto-import").get().get());
        assertEquals(1, problems.size());
    }

    @Test
    void theLegacySettingLoadsThroughIni4jWithTheSameImports() throws Exception {
        writeProject();
        // The legacy setting is passed through the settings map. The build then yields an
        // Ini4jConfig with the same section names as the default reader.
        DefaultEngine engine = new DefaultEngine(BuildInfo.UNKNOWN, List.of(), new ExtensionPoints(),
                Map.of("engine.use-legacy-ini", List.of("true")));
        Project project = engine.buildProject(dir.toUri(), problems::add).get();
        assertInstanceOf(Ini4jConfig.class, project.getConfig());
        assertEquals(names(new DefaultEngine().buildProject(dir.toUri(), problems::add).get()), names(project));
        // The legacy build and the default build at 475 each add one problem, and the two have the
        // same text.
        assertEquals(2, problems.size());
        assertEquals(problems.get(0).toString(), problems.get(1).toString());
        assertEquals("exposures.csv", project.getConfig().getSection("bookmark exposures").get().getOne("location").get().get());
        // getSetting gives the configured values, and an empty list for an unknown key.
        assertEquals(List.of("true"), engine.getSetting("engine.use-legacy-ini"));
        assertEquals(List.of(), engine.getSetting("other"));

        // The legacy reader reports a missing import in the same shape as the default one.
        write("project.ini", "[project]", "import = missing.ini");
        Problem broken = engine.buildProject(dir.toUri(), problems::add).getProblems().get(0);
        assertEquals(dir.resolve("project.ini").toUri(), URI.create((String) broken.getAffected()));
        assertEquals("notFound", broken.getChildren().get(0).getCode().name());
    }

    interface Feature extends PluginFeature {
    }

    /**
     * A plugin that offers a feature only when asked for String, and then answers "from " plus its
     * id.
     */
    static Plugin plugin(String id) {
        return new Plugin() {
            public String getId() {
                return id;
            }

            public <T> Optional<T> supportsFeature(Class<T> featureClass) {
                return featureClass == String.class ? Optional.of(featureClass.cast("from " + id)) : Optional.empty();
            }
        };
    }

    @Test
    void findsFeaturesAndPlugins() throws Exception {
        // One Feature is registered through the extension points and another through
        // engine.addFeature. Only the first is returned for Feature.class. For String, the
        // plugin's answer comes before the string added with addFeature.
        ExtensionPoints extensionPoints = new ExtensionPoints();
        Feature pluginFeature = new Feature() { };
        extensionPoints.addFeature(pluginFeature);
        DefaultEngine engine = new DefaultEngine(BuildInfo.UNKNOWN, List.of(plugin("beta")), extensionPoints, Map.of());
        engine.addFeature("manual");
        engine.addFeature(new Feature() { });
        assertEquals(List.of("from beta", "manual"), engine.getFeaturesOfType(String.class));
        assertEquals(List.of(pluginFeature), engine.getFeaturesOfType(Feature.class));
        // A plugin with id beta turns on isBetaPluginEnabled, and a plugin with any other id here
        // does not.
        assertTrue(engine.isBetaPluginEnabled());
        assertFalse(new DefaultEngine(BuildInfo.UNKNOWN, List.of(plugin("x")), extensionPoints, Map.of()).isBetaPluginEnabled());

        // The empty project has no config sections. The engine's temp directory exists until close
        // and is deleted by it.
        assertEquals(List.of(), engine.emptyProject().getConfig().getAll());
        assertTrue(Files.isDirectory(engine.getTempDirectory()));
        engine.close();
        assertFalse(Files.exists(engine.getTempDirectory()));
    }

    @Test
    void diagnosticsCountMirrorAndReport() {
        DefaultEngine engine = new DefaultEngine();
        List<Problem> sunk = new ArrayList<>();
        Problem note = Problem.warning("note");
        // This log happens before any sink is set, so it does not reach sunk. Only the second log,
        // after setProblemSink, lands there.
        engine.getDiagnostics().log(note);
        engine.setProblemSink(sunk::add);
        engine.getDiagnostics().log(note);
        assertEquals(List.of(note), sunk);

        engine.getDiagnostics().counter("rows").inc();
        MetricRegistry child = new MetricRegistry();
        child.counter("done").inc(2);
        // mirror shows the child's metrics in the engine registry under the child. prefix. The
        // mirror stays live, so removing done from the child also removes child.done.
        engine.getDiagnostics().mirror(child, "child.");
        MetricRegistry registry = engine.getDiagnostics().getMetricRegistry();
        assertEquals(1, registry.counter("rows").getCount());
        assertEquals(2, registry.counter("child.done").getCount());
        child.remove("done");
        assertFalse(registry.getNames().contains("child.done"));

        // Both heap pressure gauges are percentages, so each must fall between 0 and 100.
        for (String gauge : List.of("post-gc-heap-pressure", "current-heap-pressure")) {
            double value = (Double) ((Gauge<?>) registry.getMetrics().get(gauge)).getValue();
            assertTrue(value >= 0 && value <= 100, gauge + " " + value);
        }
    }
}
