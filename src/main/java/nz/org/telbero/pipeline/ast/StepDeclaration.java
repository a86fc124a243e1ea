package nz.org.telbero.pipeline.ast;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import nz.org.telbero.dsl.Token;

/**
 * The super class of all step declarations
 */
@AllArgsConstructor       
@Getter
@EqualsAndHashCode(callSuper = false)
public abstract class StepDeclaration extends BaseExpr  {
    
    protected final Token identToken;
    /**
     * Empty when the step names no input. getNamedInput exposes only the token's value.
     */
    protected final Optional<Token> namedInputToken;
    
    /**
     * @return a named input reference if present
     */
    public Optional<String> getNamedInput() {
        return namedInputToken.map(t -> t.getValue());
    }

    public String getIdent() {
        return identToken.getValue();
    }
    
    /**
     * Yields an {@link Optional} containing this object transformed as an instance of type {@code t}, if indeed it is. 
     * If not, then {@link Optional#empty()} will be returned. 
     * @param <T>   the type to test for
     * @param test  the class to test against
     * @return the optional value as type t
     */
    public <T extends StepDeclaration> Optional<T> isA(Class<T> test) {
        // Uses isInstance, so subclasses of test also match. Returning Optional allows chaining
        // with flatMap, as in findDefinition.
        return test.isInstance(this) ? Optional.of(test.cast(this)) : Optional.empty();
    }
}
