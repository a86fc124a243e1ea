package nz.org.telbero.rl.ast;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Value;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.util.Pair;
import nz.org.telbero.rl.TokenTypes;

/**
 * A member path such as a, a.b or "quoted name".
 */
@Value
public class PropertyAccess implements Expression {
    List<Token> identifiers;

    public List<String> getPath() {
        return identifiers.stream().map(Token::getValue).toList();
    }

    @Override
    public <R, D> R accept(ExpressionVisitor<R, D> visitor, D data) {
        return visitor.visit(this, data);
    }

    @Override
    public String toSource() {
        return identifiers.stream()
                .map(t -> t.type == TokenTypes.QUOTED_IDENTIFIER ? Constant.quote(t.value, '"') : t.value)
                .collect(Collectors.joining("."));
    }

    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        return Expression.span(identifiers.get(0), identifiers.get(identifiers.size() - 1));
    }

    @Override
    public String toString() {
        return toSource();
    }
}
