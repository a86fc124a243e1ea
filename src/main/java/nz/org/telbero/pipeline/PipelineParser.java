package nz.org.telbero.pipeline;

import static nz.org.telbero.rl.TokenTypes.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import nz.org.telbero.dsl.Lexer;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.pipeline.ast.PipelineDeclaration;
import nz.org.telbero.pipeline.ast.StepChain;
import nz.org.telbero.pipeline.ast.StepDeclaration;
import nz.org.telbero.pipeline.ast.StepDefinition;
import nz.org.telbero.pipeline.ast.StepReference;
import nz.org.telbero.rl.ExpressionParser;
import nz.org.telbero.rl.TokenTypes;
import nz.org.telbero.rl.ast.FunctionCall;

/**
 * Parses pipelines: chains of steps joined by ->. A chain ends where no -> follows a step, and the
 * next step starts the next chain.
 */
public class PipelineParser {

    public static final PipelineParser INSTANCE = new PipelineParser();

    /**
     * Parses the whole source, keeping any $parameters in the steps' arguments. Throws a
     * LexerException or ParseException, with a problem naming the line, on a syntax error.
     */
    public PipelineDeclaration parsePipelineAllowParameters(String source) {
        // One lexer over the whole source, so every token's offsets index into it.
        Lexer<TokenTypes> lexer = new Lexer<>(TokenTypes.tokens(), source);
        List<StepChain> chains = new ArrayList<>();
        while (!lexer.isEOF()) {
            List<StepDeclaration> steps = new ArrayList<>(List.of(parseStep(lexer)));
            List<Token> links = new ArrayList<>();
            while (lexer.peekType() == ARROW) {
                links.add(lexer.next());
                steps.add(parseStep(lexer));
            }
            chains.add(new StepChain(steps, links));
        }
        return new PipelineDeclaration(chains);
    }

    private StepDeclaration parseStep(Lexer<TokenTypes> lexer) {
        Token ident = lexer.expect(IDENTIFIER);
        if (lexer.peekType() == LPAREN) {
            // Only the call is parsed as an expression: as one, a chain a -> b would read as a lambda.
            lexer.rewind(ident);
            FunctionCall call = ExpressionParser.INSTANCE.parseFunctionCall(lexer);
            Optional<Token> name = Optional.empty();
            if (lexer.peekType() == IDENTIFIER && lexer.peek().value.equals("as")) {
                lexer.next();
                name = Optional.of(lexer.expect(IDENTIFIER));
            }
            return new StepDefinition(call, name);
        }
        Optional<Token> input = Optional.empty();
        if (lexer.peekType() == DOT) {
            lexer.next();
            input = Optional.of(lexer.expect(IDENTIFIER));
        }
        return new StepReference(ident, input);
    }
}
