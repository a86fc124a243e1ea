package nz.org.telbero.engine.bind;

import lombok.Value;
import nz.org.telbero.engine.rl.RealizationContext;

/**
 * What binding parameter values may need, such as realizing expressions.
 */
@Value
public class BindingContext {
    RealizationContext realizationContext;
}
