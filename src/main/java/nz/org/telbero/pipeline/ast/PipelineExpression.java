package nz.org.telbero.pipeline.ast;

import java.util.Optional;

import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * Base interface for pipeline expression tree
 */
public interface PipelineExpression {

    /**
     * Empty when no source tokens are known. Otherwise holds the first and last tokens.
     */
    Optional<Pair<Token, Token>> getBoundary();

    String toSource();
    
}
