package nz.org.telbero.engine.rl;

import nz.org.telbero.engine.Project;
import nz.org.telbero.engine.typeset.TypeSet;

/**
 * What realizing an expression needs: the project, with its functions, and its types.
 */
public interface RealizationContext {

    Project getProject();

    TypeSet getTypeSet();

    ExpressionRealizer getExpressionRealizer();
}
