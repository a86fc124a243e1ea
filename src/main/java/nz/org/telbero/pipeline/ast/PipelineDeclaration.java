package nz.org.telbero.pipeline.ast;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import nz.org.telbero.dsl.SourceLocation;
import nz.org.telbero.dsl.Token;
import nz.org.telbero.engine.OsUtils;
import nz.org.telbero.engine.pipeline.PipelineProblems;
import nz.org.telbero.engine.util.Pair;
import nz.org.telbero.pipeline.PipelineMetadata;
import nz.org.telbero.pipeline.PipelineParser;
import nz.org.telbero.pipeline.StepNamingPolicy;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;
import nz.org.telbero.rl.ast.Expression;
import nz.org.telbero.rl.ast.MinimalVisitor;
import nz.org.telbero.rl.ast.ParameterToken;
import nz.org.telbero.util.ListUtils;

/**
 * The abstract syntax tree for a pipeline declaration. 
 */
@AllArgsConstructor @EqualsAndHashCode(callSuper = false) @Getter
public final class PipelineDeclaration extends BaseExpr {
    
    /**
     * A pipeline with no steps
     */
    public static final PipelineDeclaration EMPTY = new PipelineDeclaration(Collections.emptyList());
    
    private final List<StepChain> chains;    
    private final PipelineMetadata metadata;
    
    /**
     * Pipelines built here carry ANONYMOUS metadata. This includes those returned by replace and
     * add, so they do not keep this pipeline's metadata.
     */
    public PipelineDeclaration(List<StepChain> chains) {
        this.chains = chains;
        this.metadata = PipelineMetadata.ANONYMOUS;
    }    
    
    @Override
    public Optional<Pair<Token, Token>> getBoundary() {
        if (chains.isEmpty()) {
            return Optional.empty();
        }
        StepChain first = chains.get(0);
        StepChain last = chains.get(chains.size() -1);
        // Only the first and last chains are consulted. The result is empty if either of them has
        // no boundary.
        return first.getBoundary().flatMap(
                firstPair -> last.getBoundary().map(
                        lastPair -> Pair.of(firstPair.getLeft(), lastPair.getRight())
        ));
    }
    
    /**
     * Tries to find a given named step in the pipeline, if found it means there is a corresponding
     * step definition for it.
     * 
     * @param stepName must not be null
     * @return a {@link Found} I.e. step declaration, if found in the tree
     */
    public Optional<Found> findDefinition(@NonNull String stepName) {
        // Only named StepDefinitions can match. Unnamed definitions and other declaration kinds
        // yield false.
        return find((chain, decl) -> decl.isA(StepDefinition.class)
                .flatMap(StepDefinition::getName)
                .map(name -> name.equals(stepName)).orElse(false)
        );
    }
    
    /**
     * Find that applies the supplied predicate to each step declaration.
     * Equivalent to {@code find((chain, step) -> predicate.test(step))} 
     * @param predicate the predicate
     * @return first found or empty
     */
    public Optional<Found> find(Predicate<StepDeclaration> predicate) {
        return find((ignored, step) -> predicate.test(step));
    }
    
    /**
     * Find that applies the supplied predicate to each step declaration.
     * @param predicate the predicate
     * @return first found or empty
     */
    public Optional<Found> find(BiPredicate<StepChain, StepDeclaration> predicate) {
        // Chains are searched in order, and steps in order within each chain. The first match
        // wins.
        for(StepChain stepChain : chains) {
            for (StepDeclaration declaration : stepChain.getSteps()) {
                if (predicate.test(stepChain, declaration)) {
                    return Optional.of(new Found(this, stepChain, declaration));
                }
            }
        }
        return Optional.empty();
    }
    
    /**
     * Find all declarations for which the predicate tests positive. 
     * @param predicate the predicate
     * @return list of hits
     */
    public List<Found> findAll(BiPredicate<StepChain, StepDeclaration> predicate) {
        // Hits keep the same chain-then-step order as find.
        List<Found> collected = new LinkedList<>();
        for(StepChain stepChain : chains) {
            for (StepDeclaration declaration : stepChain.getSteps()) {
                if (predicate.test(stepChain, declaration)) {
                    collected.add(new Found(this, stepChain, declaration));
                }
            }
        }
        return collected;
    }
    
    /**
     * Yields a copy of this pipeline with a given step chain from the tree replaced
     * 
     * @param found     the chain to replace, which must be a member of this tree
     * @param newChain  the replacement chain
     * @return          the rebuilt tree
     * @throws IllegalStateException if {@code found} is not a member of this declaration
     */
    public PipelineDeclaration replace(@NonNull StepChain found, @NonNull StepChain newChain) throws IllegalStateException {
        List<StepChain> clone = new ArrayList<>(chains);
        // indexOf matches by equals, so the first equal chain is the one replaced.
        int index = clone.indexOf(found);
        if (index < 0) {
            throw new IllegalStateException("chain not a member of this declaration");
        }
        clone.set(index, newChain);
        return new PipelineDeclaration(clone);
    }
    
    /**
     * Finds the parameters needed to resolve this tree
     * 
     * @return a map of parameter tokens to the steps that refer to them
     */
    public Map<ParameterToken, List<StepDefinition>> findParameters() {       
        
        Map<ParameterToken, List<StepDefinition>> tokens = new HashMap<>();
        
        MinimalVisitor<StepDefinition>  tokenVisitor = new MinimalVisitor<StepDefinition>() {
            public @Override StepDefinition visit(ParameterToken parameterToken, StepDefinition data) {
                // Each definition is listed at most once per parameter, even if the token occurs
                // several times in its step.
                tokens.compute(parameterToken, (k,v) -> {
                    List<StepDefinition> list = (v == null ? new LinkedList<>() : v);
                    if (!list.contains(data)) {
                        list.add(data);
                    }
                    return list;
                });
                // The visitor's return value is unused; only the side effect on tokens matters.
                return null; // nothing to convert here
            }
        };
       
        Iterator<StepDefinition> iterator = stepDefinitionIterator();
        while (iterator.hasNext()) {
            StepDefinition defn = iterator.next();
            // The definition is passed as visitor data so each token can be attributed to its
            // step.
            defn.getStep().accept(tokenVisitor, defn);
        }
        return tokens;
    }    
    
    
    /**
     * Replace the parameters of a pipeline tree with their values.
     * <p>
     * This routine is not quite as trivial as it may appear. To preserve source locations
     * we do a replacement on the pipeline source and then re-parse it. 
     * 
     * @param replacements  map of parameters and their values
     * @return  the updated tree and a list of unresolved parameters, the list is empty if everything
     *          was satisfied.
     */
    public Pair<PipelineDeclaration, List<ParameterToken>> replaceParameters(Map<ParameterToken, Expression> replacements) {
       
        Optional<Pair<Token, Token>> boundary = getBoundary();
        String pipelineWithParamValues;
        if (!boundary.isPresent()) {
            // if here we have no steps so no parameters. But let's not be too strict.
            pipelineWithParamValues = toSource();
        }
        else {
           // The first token's source string is taken as the text of the whole pipeline. Every
           // token offset below indexes into this string, so all tokens must come from the same
           // parse.
           pipelineWithParamValues = boundary.get().getLeft().source;
        }

        // first we need to find all the parameters
        List<ParameterToken> parameterTokens = new ArrayList<>();
        // The loop below walks this list from the end. That keeps offsets valid only if tokens
        // arrive here in ascending source position.
        MinimalVisitor<List<ParameterToken>> tokenCollector = new MinimalVisitor<List<ParameterToken>>() {

            public @Override List<ParameterToken> visit(ParameterToken parameterToken, List<ParameterToken> tokens) {
                tokens.add(parameterToken);
                return tokens;                
            }
        };
        
        Iterator<StepDefinition> stepIterator = stepDefinitionIterator();
        while (stepIterator.hasNext()) {
            StepDefinition defn = stepIterator.next();
            defn.getStep().accept(tokenCollector, parameterTokens);
        }

        List<ParameterToken> unresolved = new LinkedList<>();
        // now replace each parameter in the source with its value, working backwards so earlier offsets stay valid
        for (int i = parameterTokens.size() - 1; i >= 0; i--) {
            ParameterToken token = parameterTokens.get(i);
            Expression paramExpr = replacements.get(token);
            if (paramExpr == null) {
                 // missing parameters are left in the source and reported as unresolved
                unresolved.add(token);
            }
            else {
                // Offsets come from the original text. Because later tokens are replaced first,
                // the text before this token is still unchanged. For example, with tokens at 10-15
                // and 30-35, replacing 30-35 with eight characters shifts only text after position
                // 30.
                String beforeParam = pipelineWithParamValues.substring(0, token.getBoundary().get().getLeft().begin);
                String afterParam = pipelineWithParamValues.substring(token.getBoundary().get().getRight().end);
                // The value's own source text is preferred, keeping its original spelling.
                // toSource is used only when the value has no boundary.
                String paramSource = paramExpr.getBoundary()
                        .map(paramBoundary ->
                                paramBoundary.getLeft().source.substring(paramBoundary.getLeft().begin, paramBoundary.getRight().end)
                        ).orElse(paramExpr.toSource());
                pipelineWithParamValues = beforeParam + paramSource + afterParam;
            }
        }
        // The edited text is re-parsed so every node gets locations in the new text. Parameters
        // must stay allowed because unresolved tokens remain in it.
        return Pair.of(PipelineParser.INSTANCE.parsePipelineAllowParameters(pipelineWithParamValues), unresolved);
    }
    
    /**
     * Appends a step chain to this.
     * @param toAdd the chain to add
     * @return new pipeline with the chain added.
     */
    public PipelineDeclaration add(@NonNull StepChain toAdd) {
        // This pipeline is not modified; a new one is returned.
        return new PipelineDeclaration(ListUtils.concat(chains, Collections.singletonList(toAdd)));
    }
    
    /**
     * Appends a several step chains to this.
     * @param toAdd the chains to add
     * @return new pipeline with the chains added.
     */
    public PipelineDeclaration add(PipelineDeclaration toAdd) {
        return new PipelineDeclaration(ListUtils.concat(chains, toAdd.chains));
    }
    
    /**
     * @return the first step chain
     */
    public StepChain getFirst() {
        // Throws IndexOutOfBoundsException on an empty pipeline.
        return chains.get(0);
    }
    
    /**
     * @return the last step chain
     */
    public StepChain getLast() {
        // Throws IndexOutOfBoundsException on an empty pipeline.
        return chains.get(chains.size() - 1);
    }
    
    public boolean isEmpty() {
        return chains.size() == 0;
    }
        
    protected @Override void appendString(StringBuilder appendTo) {
        boolean first = true;
        for (StepChain stepChain : chains) {
            if (!first) {
                appendTo.append(", ");
            }
            stepChain.appendString(appendTo);
            first = false;
        }
    }
    
    /**
     * Unlike appendString, chains are separated by line breaks, so each chain sits on its own line
     * of source.
     */
    protected @Override void appendSource(StringBuilder appendTo) {
        boolean first = true;
        for (StepChain stepChain : chains) {
            if (!first) {
                appendTo.append(OsUtils.LINE_SEPARATOR);
            }
            stepChain.appendSource(appendTo);
            first = false;
        }
    }
    
    /**
     * @return an iterator over the step definitions in this pipeline
     */
    public Iterator<StepDefinition> stepDefinitionIterator() {
        return new StepDefnIterator();
    }
    
    public int size() {
        return chains.size();
    }
    
    /**
     *  Finds the function for generating step names of steps in this pipeline according to a supplied policy.
     *  
     * @param policy        the policy to apply
     * @return              the name function 
     */
    public Function<StepDeclaration, String> getStepNameFunction(StepNamingPolicy policy) {
        return StepNamingPolicy.broaden(policy.getStepNameFunction(this));
    }
    
    /**
     * Checks that this pipeline is valid, returning a list of errors if not
     * @param nameFunction  the function used to name steps for cycle detection purposes
     * 
     * @return this pipeline, if valid
     */
    public ResultOrProblems<PipelineDeclaration> checkValid(Function<StepDeclaration, String> nameFunction) {
        // Cycle detection runs only when no step name is defined twice. With duplicate names, two
        // distinct steps would look like one node.
        return checkStepRedefinition().flatMap(pipeline -> detectCycles(nameFunction));
    }
    
    /**
     * Only user-named definitions take part. Unnamed definitions never clash.
     */
    private ResultOrProblems<PipelineDeclaration> checkStepRedefinition() {
        List<Problem> problems = Lists.newArrayList();
        Map<String, StepDefinition> userNamedSteps = new HashMap<>();        
        Iterator<StepDefinition> definitions = stepDefinitionIterator();
        
        while (definitions.hasNext()) {
            StepDefinition toAdd = definitions.next();
            if (toAdd.getName().isPresent()) {
                String name = toAdd.getName().get();
                StepDefinition existing = userNamedSteps.get(name);
                if (existing == null) {
                    userNamedSteps.put(name, toAdd);
                }
                else {
                    
                    // Falls back to the ident token's location when the first definition has no
                    // name token.
                    SourceLocation firstDefinition = existing.getNameToken()
                            .orElse(existing.getIdentToken()).getLocation();
                    
                    // Every later duplicate is reported, not just the first, all pointing back to
                    // the first definition.
                    problems.add(PipelineProblems.get().stepRedefinition(
                            name, firstDefinition,
                            toAdd.getNameToken().get().getLocation()));
                }
            }
        }
        if (!problems.isEmpty()) {
            return ResultOrProblems.failed(problems);
        }
        return ResultOrProblems.of(this);
        
    }
    
    /**
     * Steps are identified by nameFunc, so declarations with equal names count as the same node in
     * the link graph.
     */
    private ResultOrProblems<PipelineDeclaration> detectCycles(Function<StepDeclaration, String> nameFunc) {
               
        LinkedList<StepLink> unseen = new LinkedList<>();
        for(StepChain stepChain : chains) {
            for (int i = 0; i < stepChain.getLinkCount(); i++) {
                unseen.add(stepChain.getLink(i));
            }
        }
        while(!unseen.isEmpty()) {
            // Each link still unseen starts a depth-first search. Links reached during a search
            // are removed from unseen, so they never start a search of their own.
            StepLink node = unseen.removeFirst();                  
            LinkedList<StackEl> visitList = new LinkedList<>();
            LinkedList<StackEl> stack = new LinkedList<>();
            visitList.add(new StackEl(node, 0));
            // This sentinel puts the start link's left-hand step on the path at depth -1. A path
            // leading back to it is therefore reported as a cycle.
            stack.add(new StackEl(new StepLink(node.getLhs(), null, node.getLhs()), -1));
            
            while (!visitList.isEmpty()) {                                
                // Taking from the end makes visitList a stack, giving depth-first order.
                StackEl visiting = visitList.removeLast();
                // Links compare by value, so the very link visited is removed, not an equal one.
                unseen.removeIf(link -> link == visiting.edge);
                
                // Entries at the current link's depth or deeper belong to a sibling or to a branch
                // already finished, and are dropped.
                while (stack.size() > 0 && stack.getLast().depth >= visiting.depth) {
                    stack.removeLast();                    
                }
                // A name match means this link's target is already on the current path, so
                // following it would close a cycle.
                StackEl alreadySeen = stack.stream().filter(onPath -> {
                    String stackName = nameFunc.apply(onPath.edge.getRhs());
                    String visitingName = nameFunc.apply(visiting.edge.getRhs());
                    return stackName.equals(visitingName);
                }).findFirst().orElse(null);
                
                if (alreadySeen != null) {
                    StepLink offendingEdge = visiting.edge;
                    // Only the first cycle found is reported.
                    return ResultOrProblems.failed(
                            PipelineProblems.get().cycleDetected(
                                    offendingEdge.toSource(),
                                    offendingEdge.getChain().getLocation(),
                                    offendingEdge.getRhs().toSource(),
                                    alreadySeen.edge.getRhs().getIdentToken().getLocation()
                    ));
                }
                stack.addLast(visiting);
                // Only unseen links leaving this link's target are followed. Removing visited
                // links from unseen bounds the total work.
                ListIterator<StepLink> unseenIter = unseen.listIterator();
                while  (unseenIter.hasNext()) {
                    StepLink candidate = unseenIter.next();
                    String fromName = nameFunc.apply(candidate.getLhs());
                    String toName = nameFunc.apply(visiting.edge.getRhs());
                    if (fromName.equals(toName)) {
                        visitList.addLast(new StackEl(candidate, visiting.depth + 1));                                                
                    }
                }
            }
        }
        return ResultOrProblems.of(this);
    }
    
    public PipelineDeclaration withMetadata(PipelineMetadata newMetadata) {
        return new PipelineDeclaration(chains, newMetadata);
    }
    
    /**
     * The search results type
     */
    @Data
    public static class Found {
        
        private final PipelineDeclaration pipeline;        
        private final StepChain chain;
        private final StepDeclaration step;
        
        /**
         * @param decl  the pipeline the chain belongs to
         * @param chain the chain to match the last element of
         * @return a match for the last element in a chain
         */
        public static Found last(PipelineDeclaration decl, StepChain chain) {
            return new Found(decl, chain, chain.getLast());
        }
        
        /**
         * @param decl  the pipeline whose last chain is matched
         * @return a match for the last element in a chain
         */
        public static Found last(PipelineDeclaration decl) {
            // Throws IndexOutOfBoundsException if decl has no chains.
            return new Found(decl, decl.getLast(), decl.getLast().getLast());
        }
        
        /**
         * Appends a new pipeline chain to the one found.
         * @param newChain  the chain to append
         * @return modified pipeline
         */
        public PipelineDeclaration append(StepChain newChain) {
            // chain must still belong to pipeline, or replace throws IllegalStateException.
            return pipeline.replace(chain, chain.append(newChain));
        }
        
        public int getChainIndex() {
            // Returns -1 if the chain is not in the pipeline.
            return pipeline.chains.indexOf(chain);
        }
    }
    
    /**
     * Walks chains and their steps lazily, yielding only StepDefinitions. One definition is
     * buffered so that repeated hasNext calls do not skip any.
     */
    private class StepDefnIterator implements Iterator<StepDefinition> {
        
        private int chainIndex = 0; // index of the chain being iterated
        
        private int stepIndex = 0;
        
        private StepDefinition peeked = null;

        public boolean hasNext() {
            return peek(false) != null;
        }

        public StepDefinition next() {
            return peek(true);
        }
        
        private StepDefinition peek(boolean consume) {

            // stepIndex moves past every declaration inspected, definition or not, so none is
            // examined twice.
            while (peeked == null && chainIndex < chains.size()) {
                StepChain currentChain = chains.get(chainIndex); 
                // When a chain is exhausted, moves on to the next one. Empty chains are skipped.
                if (stepIndex >= currentChain.size()) {
                    stepIndex = 0;
                    chainIndex++;
                    continue;                    
                }
                StepDeclaration decl = currentChain.getSteps().get(stepIndex++);
                if (decl instanceof StepDefinition definition) {
                    peeked = definition;
                    break;
                }
            }
            StepDefinition toReturn = peeked;
            if (consume) {
                if (peeked == null) {
                    // Calling next when exhausted throws, as the Iterator contract requires.
                    throw new NoSuchElementException();
                }
                peeked = null;            
            }
            return toReturn;            
        }
    }
    
    @AllArgsConstructor
    private static final class StackEl {
        /**
         * depth counts links from the search's start link, which is at depth 0.
         */
        final StepLink edge;
        final int depth;
    }
}
