package nz.org.telbero.engine.function;

/**
 * A function a project knows by its id.
 */
public interface IdentifiedFunction extends TelberoFunction {

    String getId();
}
