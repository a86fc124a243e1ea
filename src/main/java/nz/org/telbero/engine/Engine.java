package nz.org.telbero.engine;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import nz.org.telbero.engine.bind.ParameterBinder;
import nz.org.telbero.engine.data.DefaultBookmarkResolvers;
import nz.org.telbero.engine.filter.FilterFactory;
import nz.org.telbero.engine.function.FunctionFramework;
import nz.org.telbero.engine.model.ModelFramework;
import nz.org.telbero.engine.pipeline.PipelineExecutor;
import nz.org.telbero.engine.pipeline.PipelineSteps;
import nz.org.telbero.engine.plugin.Plugin;
import nz.org.telbero.engine.resource.ResourceFactory;
import nz.org.telbero.engine.types.TypeRegistry;
import nz.org.telbero.problem.ProblemSink;

/**
 * The registries, settings and services that projects are built with.
 */
public interface Engine {

    /**
     * Building a project from exactly this URI, compared by identity, gives an empty project.
     */
    URI EMPTY_PROJECT_LOCATION = URI.create("empty:project");

    /**
     * An engine that plugins and callers may still add to.
     */
    interface Writeable extends Engine {
    }

    FilterFactory getFilterFactory();

    /**
     * The features of the given type that plugins, or callers, provide.
     */
    <T> List<T> getFeaturesOfType(Class<T> featureClass);

    /**
     * The values of an engine setting; empty when it is not set.
     */
    List<String> getSetting(String settingsKey);

    DefaultBookmarkResolvers getBookmarkResolvers();

    IdentifiedCollection<ParameterBinder> getBinders();

    Diagnostics getDiagnostics();

    ProblemSink getProblemSink();

    ResourceFactory getResourceFactory();

    PipelineSteps getPipelineSteps();

    TypeRegistry getTypeRegistry();

    PipelineExecutor getPipelineExecutor();

    List<Plugin> getPlugins();

    Path getTempDirectory();

    IdentifiedCollection<ModelFramework> getModelFrameworks();

    IdentifiedCollection<FunctionFramework> getFunctionFrameworks();
}
