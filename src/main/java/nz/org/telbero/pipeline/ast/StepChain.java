package nz.org.telbero.pipeline.ast;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;
import nz.org.telbero.rl.TokenTypes;
import nz.org.telbero.util.ListUtils;

/**
 * Steps joined by links, a -> b -> c. The link token at index i joins step i to step i + 1.
 */
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class StepChain extends BaseExpr {

    @Getter
    private final List<StepDeclaration> steps;
    private final List<Token> links;

    public int size() {
        return steps.size();
    }

    public StepDeclaration getLast() {
        return steps.get(steps.size() - 1);
    }

    public int getLinkCount() {
        return links.size();
    }

    public StepLink getLink(int index) {
        return new StepLink(steps.get(index), links.get(index), steps.get(index + 1));
    }

    /**
     * A new chain with other's steps after this one's. The link joining them is made here, so it
     * has no place in any source.
     */
    public StepChain append(StepChain other) {
        return new StepChain(ListUtils.concat(steps, other.steps),
                ListUtils.concat(ListUtils.append(links, Token.token(TokenTypes.ARROW, "->")), other.links));
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return steps.get(0).getBoundary().flatMap(
                first -> getLast().getBoundary().map(last -> Pair.of(first.getLeft(), last.getRight())));
    }

    protected @Override void appendString(StringBuilder appendTo) {
        steps.get(0).appendString(appendTo);
        for (int i = 0; i < links.size(); i++) {
            appendTo.append(" ").append(links.get(i).getValue()).append(" ");
            steps.get(i + 1).appendString(appendTo);
        }
    }

    protected @Override void appendSource(StringBuilder appendTo) {
        steps.get(0).appendSource(appendTo);
        for (int i = 0; i < links.size(); i++) {
            appendTo.append(" ").append(links.get(i).getValue()).append(" ");
            steps.get(i + 1).appendSource(appendTo);
        }
    }
}
