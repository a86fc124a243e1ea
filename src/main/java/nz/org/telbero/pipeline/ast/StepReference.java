package nz.org.telbero.pipeline.ast;

import java.util.Optional;

import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;

/**
 * A step that names an earlier, named step, to link to it: name, or name.input for the input it
 * feeds.
 */
public class StepReference extends StepDeclaration {

    public StepReference(Token identToken, Optional<Token> namedInputToken) {
        super(identToken, namedInputToken);
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Optional.of(Pair.of(identToken, namedInputToken.orElse(identToken)));
    }

    protected @Override void appendString(StringBuilder appendTo) {
        appendSource(appendTo);
    }

    protected @Override void appendSource(StringBuilder appendTo) {
        appendTo.append(identToken.getValue());
        namedInputToken.ifPresent(input -> appendTo.append(".").append(input.getValue()));
    }
}
