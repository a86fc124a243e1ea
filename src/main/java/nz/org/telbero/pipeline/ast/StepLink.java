/*
 * Joins a left and right step through a connector token, rendering all three with single spaces
 * between them.
 */
package nz.org.telbero.pipeline.ast;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * A link between two steps in a chain
 */
@AllArgsConstructor
@Getter
@EqualsAndHashCode(callSuper = false)
public class StepLink extends BaseExpr {
    
    private final StepDeclaration lhs;

    /**
     * The connector token; its value is printed between the two steps.
     */
    private final Token chain;
    
    private final StepDeclaration rhs;
    
    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        // The span runs from the left step's first token to the right step's last, and is empty if
        // either step has no boundary.
        return lhs.getBoundary().flatMap(
                l -> rhs.getBoundary().map(r -> Pair.of(l.getLeft(), r.getRight())));
    }    
    
    protected @Override void appendString(StringBuilder appendTo) {
        lhs.appendString(appendTo);
        appendTo.append(" ").append(chain.getValue()).append(" ");
        rhs.appendString(appendTo);        
    }
    
    
    protected @Override void appendSource(StringBuilder appendTo) {
        lhs.appendSource(appendTo);
        appendTo.append(" ").append(chain.getValue()).append(" ");
        rhs.appendSource(appendTo);        
    }
}
