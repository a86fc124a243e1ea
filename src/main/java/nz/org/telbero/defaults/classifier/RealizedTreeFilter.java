package nz.org.telbero.defaults.classifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nz.org.telbero.defaults.classifier.AST.Filter;
import nz.org.telbero.defaults.classifier.AST.FunctionDecl;
import nz.org.telbero.engine.rl.ExpressionRealizer;
import nz.org.telbero.engine.rl.RealizedExpression;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;

/** Holds the realized version of {@link Filter}s.
 * 
 */
public class RealizedTreeFilter {
    
  private final Filter filter;  
  private final RealizedExpression condition;
  private final RealizedTreeExpression orElse;
  private final List<RealizedTreeFilter> children;
  
  /**
   * Only used as the initial capacity of the visit list in match().
   */
  private int maxDepth = 10;
  private boolean exclusive = true;

  /** Builds the 'root' of the tree of filters.
   */
  public static ResultOrProblems<RealizedTreeFilter> build(ExpressionRealizer realizer, FunctionDecl function, Type inputType) { 
    // unlike other methods, this one uses an 'empty' root node. 
    List<Problem> problems = new ArrayList<>();
    
    // The parser has already folded a top-level "do" into defaultExpr, so this only fails when the
    // function yields nothing.
    if (function.body.isEmpty() && !function.defaultExpr.isPresent()) {
      problems.add(Problem.error(ProblemCodes.EMPTY_BODY));
      return ResultOrProblems.failed(problems);    
    }
    
    // it's possible that we have a default expression for the function.
    RealizedTreeExpression defaultExpr = RealizedTreeExpression.EMPTY;
    if (function.defaultExpr.isPresent()) {
      ResultOrProblems<RealizedTreeExpression> exprOr = RealizedTreeExpression.build(realizer, function.defaultExpr.get(), inputType);
      if (exprOr.hasProblems())
        problems.add(Problems.foundWith(function.defaultExpr.get().getIdentifier(), exprOr.getProblems()));
      // If the default fails to realize, EMPTY stands in and the failure is kept in the problems.
      defaultExpr = exprOr.orElse(RealizedTreeExpression.EMPTY);
    }
    
    List<RealizedTreeFilter> realizedFilters = new ArrayList<>();
    // Filters that fail are dropped, but their problems are still returned alongside the result.
    for (Filter filterAst : function.body) {
      ResultOrProblems<RealizedTreeFilter> filterOr = build(realizer, filterAst, inputType);
      if (filterOr.hasProblems())
        problems.add(Problems.foundWith(filterAst.getIdentifier(), filterOr.getProblems()));
      if (filterOr.isPresent()) 
        realizedFilters.add(filterOr.getWithProblemsIgnored());      
    }
    
    // The root has no Filter and an always-true condition, so matching always enters it, and its
    // default is the final fallback.
    return ResultOrProblems.of(new RealizedTreeFilter(null, RealizedExpression.TRUE, defaultExpr, realizedFilters), problems);    
  }
  
  /** Builds a realized tree of filters from the given filter and its children.
   */
  public static ResultOrProblems<RealizedTreeFilter> build(ExpressionRealizer realizer, Filter filter, Type inputType) {
    // first, let's recurse down the tree and build the children.
    List<RealizedTreeFilter> children = new ArrayList<>(filter.children.size());
    List<Problem> filterProblems = new ArrayList<>();
    
    // Recorded but not fatal. The filter is still built if its condition realizes.
    if (filter.children.isEmpty() && !filter.orElse.isPresent())
      filterProblems.add(Problem.error(ProblemCodes.EMPTY_FILTER, filter.identifier.getLocation().getLine()));
    
    for (Filter childFilter : filter.children) { 
      ResultOrProblems<RealizedTreeFilter> filterOr = build(realizer, childFilter, inputType);
      if (filterOr.hasProblems())
        filterProblems.add(Problems.foundWith(childFilter.getIdentifier(), filterOr.getProblems()));
      if (filterOr.isPresent()) 
        children.add(filterOr.get());      
    }
    
    ResultOrProblems<RealizedExpression> expressionOr = realizer.realize(inputType, filter.built);
    // funcOr stays null when the block has no default. A default that fails to realize becomes a
    // null orElse.
    ResultOrProblems<RealizedTreeExpression> funcOr = filter.orElse.map(e -> RealizedTreeExpression.build(realizer, e, inputType))
      .map(exprOr -> {
        if (exprOr.hasProblems())
          filterProblems.add(Problems.foundWith(filter.orElse.get().getIdentifier(), exprOr.getProblems()));
        return exprOr;
      }).orElse(null);
    
    if (expressionOr.isPresent()) {
      return ResultOrProblems.of(new RealizedTreeFilter(filter, 
          expressionOr.get(), 
          funcOr == null? null : funcOr.orElse(null), 
          children), filterProblems);
    }
    
    // Only a condition that fails to realize makes this filter fail.
    filterProblems.add(Problems.foundWith(filter.built, expressionOr.getProblems()));
    return ResultOrProblems.failed(filterProblems);    
  }
  
  /** Creates a fallback RealizedTreeFilter which simply adds the given realized tree expression using an empty root condition. 
   * 
   * @param yield The fallback value. 
   * @return A RealizedTreeFilter with the given RealizedTreeExpression as an yield.
   */
  final static RealizedTreeFilter fallback(RealizedTreeExpression yield) {
    return new RealizedTreeFilter(null, RealizedExpression.TRUE, yield, Collections.emptyList());
  }
  
  /** Evaluates the given input expression, traversing the filter tree as required. 
   */
  public Object evaluate(Object criteria) {
    RealizedTreeExpression expression = match(criteria);
    if (expression == null)
      return null;
    return expression.evaluate(criteria);        
  }
  
  /** Returns the RealizedTreeExpression that matches the given input. 
   */
  public RealizedTreeExpression match(Object criteria) {
    // we pre-emptively allocate a bit of memory in case we hit any deep-searching trees.
    ArrayList<RealizedTreeFilter> visitStack = new ArrayList<>(maxDepth);
    
    visitStack.add(this);
    while (!visitStack.isEmpty()) {
      RealizedTreeFilter ptr = visitStack.remove(0);
      if (ptr.condition.evaluate(criteria) == Boolean.TRUE) {
        // if we have no children, return our result. 
        if (ptr.children.isEmpty())
          return ptr.orElse;
        // we have children, so add those to the stack to continue searching.
        if (exclusive) // only the first match is followed
          visitStack.clear(); 
        visitStack.addAll(ptr.children);
        if (ptr.orElse != null)
          visitStack.add(fallback(ptr.orElse));
      }
    }
    
    return orElse;
  }
  
  boolean isDefaultPresent() {
    // EMPTY is the placeholder build() uses when the function has no default.
    return orElse != null && orElse != RealizedTreeExpression.EMPTY;
  }

  @Override
  public String toString() { 
    if (children.size() == 0)
      return String.format("RealizedTreeFilter(if=%s, then=%s)", condition, orElse);    
    return String.format("RealizedTreeFilter(if=%s, nested=%s, default=%s)", condition, children, orElse);
  }
  
  /** Goes through this tree, and builds a list of all realized expressions found.
   * 
   * @return A list of realized expressions.
   */
  public List<RealizedTreeExpression> collectRealizedExpressions() {
    LinkedList<RealizedTreeFilter> stack = new LinkedList<>();    
    stack.add(this);
    
    List<RealizedTreeExpression> collected = new ArrayList<>();
    
    while (!stack.isEmpty()) {
      RealizedTreeFilter ptr = stack.removeFirst();
      
      // stack the children.
      stack.addAll(ptr.children);
      
      // check the default 
      if (ptr.orElse != null && ptr.orElse != RealizedTreeExpression.EMPTY)
        collected.add(ptr.orElse);          
    }
    
    return collected;
  }
  
  public RealizedTreeFilter(Filter filter, RealizedExpression condition, RealizedTreeExpression orElse, List<RealizedTreeFilter> children) {
    this.filter = filter;
    this.condition = condition;
    this.orElse = orElse;
    this.children = children;
  }

  public RealizedExpression getCondition() {
    return condition;
  }
  
  public RealizedTreeExpression getOrElse() {
    return orElse;
  }
  
  public List<RealizedTreeFilter> getChildren() {
    return children;
  }
}
