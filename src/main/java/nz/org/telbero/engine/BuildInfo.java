package nz.org.telbero.engine;

import lombok.Value;

/**
 * Which build of the engine is running.
 */
@Value
public class BuildInfo {

    public static final BuildInfo UNKNOWN = new BuildInfo("unknown");

    String version;
}
