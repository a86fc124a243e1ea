/*
 * Swaps each visited ParameterToken for the expression mapped to it, using the visit's list
 * argument to collect tokens that have no mapping.
 */
package nz.org.telbero.pipeline.ast;

import java.util.List;
import java.util.Map;

import nz.org.telbero.rl.ast.Expression;
import nz.org.telbero.rl.ast.ExpressionConverter;
import nz.org.telbero.rl.ast.ParameterToken;

/**
 * An {@link ExpressionConverter} that replaces {@link ParameterToken} instances with their values, collecting
 * any that have no value.
 */
public class ParameterReplacer extends ExpressionConverter<List<ParameterToken>> {

    private final Map<ParameterToken, Expression> replacements;
    
    public @Override Expression visit(ParameterToken parameterToken, List<ParameterToken> missing) {
        Expression replacement = replacements.get(parameterToken);
        // A token with no entry, or one mapped to null, is kept unchanged and appended to the
        // list, so callers must pass a mutable list.
        if (replacement == null) {
            missing.add(parameterToken);
            return parameterToken;
        }
        return replacement;
    }

    public ParameterReplacer(Map<ParameterToken, Expression> replacements) {
        this.replacements = replacements;
    }

    public Map<ParameterToken, Expression> getReplacements() {
        return replacements;
    }
}
