/*
 * Central engine object that builds and holds the shared collections and services a project uses:
 * binders, formats, bookmark resolvers, pipeline steps, types, frameworks, storage and
 * diagnostics. Project loading goes from buildProject(URI) to a config loader chosen by the engine
 * settings, then to DefaultProjectBuilder. Problems reach a caller-supplied consumer. Features
 * come from extension points, plugins and manual registration. The engine owns a temporary
 * directory created in the constructor and deleted by close.
 */
package nz.org.telbero.engine;

import com.google.common.collect.Streams;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nz.org.telbero.config.Config;
import nz.org.telbero.config.ini.IniConfig;
import nz.org.telbero.config.ini4j.Ini4jConfig;
import nz.org.telbero.engine.bind.ParameterBinder;
import nz.org.telbero.engine.data.BookmarkResolver;
import nz.org.telbero.engine.data.DefaultBookmarkResolvers;
import nz.org.telbero.engine.filter.FilterFactory;
import nz.org.telbero.engine.function.FunctionFramework;
import nz.org.telbero.engine.i18n.Messages;
import nz.org.telbero.engine.io.DiskStorage;
import nz.org.telbero.engine.io.TupleStorage;
import nz.org.telbero.engine.model.ModelFramework;
import nz.org.telbero.engine.output.DefaultPipelineOutputStores;
import nz.org.telbero.engine.output.Format;
import nz.org.telbero.engine.output.PipelineOutputStores;
import nz.org.telbero.engine.pipeline.PipelineExecutor;
import nz.org.telbero.engine.pipeline.PipelineSteps;
import nz.org.telbero.engine.plugin.ExtensionPoints;
import nz.org.telbero.engine.plugin.Plugin;
import nz.org.telbero.engine.plugin.PluginFeature;
import nz.org.telbero.engine.resource.DefaultResourceFactory;
import nz.org.telbero.engine.resource.ResourceFactory;
import nz.org.telbero.engine.sched.SchedulerBasedExecutor;
import nz.org.telbero.engine.types.TypeRegistry;
import nz.org.telbero.engine.util.FileUtils;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemSink;
import nz.org.telbero.problem.ResultOrProblems;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultEngine extends DefaultIdentifiedLocator implements Engine.Writeable {
    private static final Logger log = LoggerFactory.getLogger(DefaultEngine.class);

    private static final int DEFAULT_MEMORY_BUFFER_SIZE = 256 * 1024 * 1024;
    public static final String BETA_PLUGIN_ID = "beta";

    private final List<Object> manuallyRegisteredFeatures = new LinkedList<>();

    /**
     * Collections wrapped in put are registered through the inherited DefaultIdentifiedLocator and
     * kept as fields; functionFrameworks is not passed through put.
     */
    private final DefaultBookmarkResolvers bookmarkResolvers = put(new DefaultBookmarkResolvers());

    private final IdentifiedCollection<ParameterBinder> binders =
            put(new IdentifiedCollection.Base<>(ParameterBinder.class));

    /**
     * all the formats available
     */
    private final IdentifiedCollection<Format> formats =
            put(new IdentifiedCollection.Base<>(Format.class));

    /**
     * A filter factory that can construct filters.
     */
    private FilterFactory filterFactory = new FilterFactory();

    private Messages messages;

    /**
     * This must stay declared above memoryPressureGauge and tupleStorage, because their
     * initializers run in declaration order and both read diagnostics.
     */
    private final DefaultDiagnostics diagnostics = new DefaultDiagnostics();

    /**
     * Registers two heap-pressure gauges in the diagnostics registry as a side effect of
     * construction.
     */
    private MemoryMonitoring memoryPressureGauge = createMemoryPressureGauge();
    private TupleStorage tupleStorage = new DiskStorage(diagnostics.counter("disk-storage"));

    /**
     * By default, we'll drop problems on the floor.
     */
    private ProblemSink problemSink = ProblemSink.DEVNULL;

    private ResourceFactory resourceFactory = new DefaultResourceFactory();

    private final PipelineSteps pipelineSteps = put(new PipelineSteps());
    private final TypeRegistry typeRegistry = put(new TypeRegistry());

    /**
     * The executor receives this engine while the field initializers are still running, so the
     * constructor body has not yet set buildInfo, plugins or the other final fields.
     */
    private PipelineExecutor pipelineExecutor = new SchedulerBasedExecutor(this);

    /**
     * Captured once from the initial executor, so setPipelineExecutor later changes
     * getPipelineExecutor but not getChildPipelineExecutor.
     */
    private final PipelineExecutor childPipelineExecutor = pipelineExecutor;

    /**
     * build information.
     */
    private final BuildInfo buildInfo;

    /**
     * The plugins for this engine.
     */
    private final List<Plugin> plugins;

    /**
     * Special stuff provided by plugins, addressed by class.
     */
    private final ExtensionPoints extensionPoints;

    /**
     * Engine settings.
     */
    private final Map<String, List<String>> settings;

    /**
     * The temporary directory for our engine.
     */
    private final Path tempDirectory;

    private final IdentifiedCollection<ModelFramework> modelFrameworks =
            put(new IdentifiedCollection.Base<>(ModelFramework.class));

    private final PipelineOutputStores pipelineOutputStores =
            put(new DefaultPipelineOutputStores());

    private final IdentifiedCollection<FunctionFramework> functionFrameworks =
            new IdentifiedCollection.Base<>(FunctionFramework.class);

    public DefaultEngine() {
        this(BuildInfo.UNKNOWN, Collections.emptyList(), new ExtensionPoints(), Collections.emptyMap());
    }

    public DefaultEngine(BuildInfo buildInfo, List<Plugin> plugins, ExtensionPoints extensionPoints,
            Map<String, List<String>> settings) {
        this.buildInfo = buildInfo;
        this.plugins = plugins;
        this.extensionPoints = extensionPoints;
        this.settings = settings;
        // Each engine gets its own directory with the "rs-engine-" prefix. An I/O failure aborts
        // construction as an unchecked exception.
        try {
            this.tempDirectory = Files.createTempDirectory("rs-engine-");
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public FilterFactory getFilterFactory() {
        return filterFactory;
    }

    public void add(ParameterBinder binder) {
        binders.add(binder);
    }

    public void add(BookmarkResolver bookmarkResolver) {
        this.bookmarkResolvers.add(bookmarkResolver);
    }

    private MemoryMonitoring createMemoryPressureGauge() {
        MemoryMonitoring gauge = new MemoryMonitoring();
        diagnostics.getMetricRegistry().register("post-gc-heap-pressure", gauge.getPostFullGCHeapFreeLevel());
        diagnostics.getMetricRegistry().register("current-heap-pressure", gauge.getCurrentHeapFreeLevel());
        return gauge;
    }

    @Override
    public <T> List<T> getFeaturesOfType(Class<T> featureClass) {
        // PluginFeature types come only from the extension points. Plugins and manually added
        // features are not consulted for them.
        if (PluginFeature.class.isAssignableFrom(featureClass)) {
            return getExtensionPoints().getFeaturesOfType(featureClass);
        }

        // Each plugin contributes at most one instance through supportsFeature, and plugins that
        // return empty are dropped.
        Stream<T> fromPlugins = plugins.stream()
                .map(p -> p.supportsFeature(featureClass))
                .filter(Optional::isPresent)
                .map(Optional::get);

        Stream<T> manuallyRegistered = manuallyRegisteredFeatures.stream()
                .filter(f -> featureClass.isInstance(f))
                .map(f -> featureClass.cast(f));

        // Plugin-provided instances come first in plugin order, followed by manually registered
        // ones in the order addFeature received them.
        return Streams.concat(fromPlugins, manuallyRegistered)
                .collect(Collectors.toList());
    }

    public void addFeature(Object implementation) {
        manuallyRegisteredFeatures.add(implementation);
    }

    /**
     * True when any plugin has the id "beta"; the match is exact and case-sensitive.
     */
    public boolean isBetaPluginEnabled() {
        return this.getPlugins().stream().anyMatch(plugin -> plugin.getId().equals(BETA_PLUGIN_ID));
    }

    /**
     * Diagnostics notifications go to the same sink, so both paths stay in step.
     */
    public void setProblemSink(ProblemSink sink) {
        this.problemSink = sink;
        diagnostics.setNotificationSink(sink);
    }

    /**
     * Builds from Config.EMPTY, discards every problem, and calls get on the result.
     */
    public Project emptyProject() {
        return buildProject(Config.EMPTY, problems -> { /* ignored */ }).get();
    }

    public ResultOrProblems<Project> buildProject(URI location, Consumer<Problem> problems) {
        ResultOrProblems<? extends Config> loadedConfig;

        // This is a reference comparison, so only the EMPTY_PROJECT_LOCATION object itself selects
        // the empty config, rooted at the current working directory. An equal URI built elsewhere
        // is loaded from disk.
        if (location == EMPTY_PROJECT_LOCATION) {
            loadedConfig = ResultOrProblems.of(Config.empty(Paths.get("").toUri()));
        } else {
            // The setting must be exactly the single value "true"; a missing key yields an empty
            // list and selects IniConfig.
            boolean useLegacyParser = getSetting("engine.use-legacy-ini").equals(List.of("true"));
            if (useLegacyParser) {
                loadedConfig = Ini4jConfig.load(location, getResourceFactory());
            } else {
                loadedConfig = IniConfig.load(location, getResourceFactory());
            }
            
        }

        // Loading problems go through drainWarnings to the same consumer before the config is
        // handed to the project builder. A failed load skips project building.
        return loadedConfig.drainWarnings(problems)
            .flatMap((config, iniProblems) -> buildProject(config, problems));
    }

    public void close() {
        try {
            // A failure to delete is only logged, so close never throws for it.
            if (Files.exists(tempDirectory)) {
                FileUtils.removeDirectory(tempDirectory);
            }
        } catch (IOException ex) {
            log.warn("could not delete engine temporary directory", ex);
        }
    }

    private ResultOrProblems<Project> buildProject(Config config, Consumer<Problem> problems) {
        // Build the project from the loaded config.
        DefaultProject project = new DefaultProject(this, config);
        DefaultProjectBuilder builder = new DefaultProjectBuilder();
        ResultOrProblems<Project> result;
        // Only ObjectAlreadyExistsException turns into a failed result; its problem is returned as
        // the failure.
        try {
            result = builder.init(project);
        } catch (ObjectAlreadyExistsException ex) {
            return ResultOrProblems.failed(ex.getProblem());
        }

        // Problems from init reach the caller only through the consumer, and the returned result
        // carries the project alone.
        result.getProblems().forEach(problems);
        return ResultOrProblems.of(project);
    }

    @Override
    public List<String> getSetting(String settingsKey) {
        // A missing key gives an empty list, so callers can compare or iterate without a null
        // check.
        return this.settings.getOrDefault(settingsKey, Collections.emptyList());
    }

    @Override
    public DefaultBookmarkResolvers getBookmarkResolvers() {
        return bookmarkResolvers;
    }

    @Override
    public IdentifiedCollection<ParameterBinder> getBinders() {
        return binders;
    }

    public IdentifiedCollection<Format> getFormats() {
        return formats;
    }

    public Messages getMessages() {
        return messages;
    }

    public void setMessages(Messages messages) {
        this.messages = messages;
    }

    @Override
    public DefaultDiagnostics getDiagnostics() {
        return diagnostics;
    }

    public MemoryMonitoring getMemoryPressureGauge() {
        return memoryPressureGauge;
    }

    public TupleStorage getTupleStorage() {
        return tupleStorage;
    }

    @Override
    public ProblemSink getProblemSink() {
        return problemSink;
    }

    @Override
    public ResourceFactory getResourceFactory() {
        return resourceFactory;
    }

    public void setResourceFactory(ResourceFactory resourceFactory) {
        this.resourceFactory = resourceFactory;
    }

    @Override
    public PipelineSteps getPipelineSteps() {
        return pipelineSteps;
    }

    @Override
    public TypeRegistry getTypeRegistry() {
        return typeRegistry;
    }

    @Override
    public PipelineExecutor getPipelineExecutor() {
        return pipelineExecutor;
    }

    public void setPipelineExecutor(PipelineExecutor pipelineExecutor) {
        this.pipelineExecutor = pipelineExecutor;
    }

    public PipelineExecutor getChildPipelineExecutor() {
        return childPipelineExecutor;
    }

    public BuildInfo getBuildInfo() {
        return buildInfo;
    }

    @Override
    public List<Plugin> getPlugins() {
        return plugins;
    }

    public ExtensionPoints getExtensionPoints() {
        return extensionPoints;
    }

    @Override
    public Path getTempDirectory() {
        return tempDirectory;
    }

    @Override
    public IdentifiedCollection<ModelFramework> getModelFrameworks() {
        return modelFrameworks;
    }

    public PipelineOutputStores getPipelineOutputStores() {
        return pipelineOutputStores;
    }

    @Override
    public IdentifiedCollection<FunctionFramework> getFunctionFrameworks(){
        return functionFrameworks;
    }

}
