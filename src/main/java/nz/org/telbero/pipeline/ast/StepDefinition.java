/*
 * Pipeline tree node for a step written as a call, optionally followed by "as name";
 * StepNamingPolicy uses that name instead of a generated one.
 */
package nz.org.telbero.pipeline.ast;

import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;
import nz.org.telbero.rl.ast.FunctionCall;

/**
 * A step made by calling a step function, select({x: x}), optionally named: ... as out.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public class StepDefinition extends StepDeclaration {

    private final FunctionCall step;
    private final Optional<Token> nameToken;

    public StepDefinition(FunctionCall step, Optional<Token> nameToken) {
        // The call's identifier becomes the declaration's identifier, and a definition never has
        // the named input that references carry.
        super(step.getIdentifier(), Optional.empty());
        this.step = step;
        this.nameToken = nameToken;
    }

    public Optional<String> getName() {
        return nameToken.map(Token::getValue);
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        // The span ends at the name token when there is one, so "select(x) as out" ends at out; it
        // is empty when the call has no boundary.
        return step.getBoundary().map(b -> Pair.of(b.getLeft(), nameToken.orElse(b.getRight())));
    }

    protected @Override void appendString(StringBuilder appendTo) {
        appendSource(appendTo);
    }

    protected @Override void appendSource(StringBuilder appendTo) {
        appendTo.append(step.toSource());
        nameToken.ifPresent(name -> appendTo.append(" as ").append(name.getValue()));
    }
}
