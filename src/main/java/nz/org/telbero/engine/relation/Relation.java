package nz.org.telbero.engine.relation;

/**
 * Data that a bookmark resolves to.
 */
public interface Relation {
}
