/*
 * Gives realization the project, the project's type set and one expression realizer that is built
 * around this context.
 */
package nz.org.telbero.engine.rl;

import lombok.Getter;
import nz.org.telbero.engine.Project;
import nz.org.telbero.engine.typeset.TypeSet;

@Getter
public class DefaultRealizationContext implements RealizationContext {

    private final Project project;
    /**
     * Field initialisers run before the constructor body, so project is still null when this
     * realizer is made.
     */
    private final ExpressionRealizer expressionRealizer = new DefaultExpressionRealizer(this);

    public DefaultRealizationContext(Project project) {
        this.project = project;
    }

    @Override
    public TypeSet getTypeSet() {
        return project.getTypeSet();
    }
}
