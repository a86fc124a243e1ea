/*
 * Extends the GeoTools filter factory so built expressions carry telbero behaviour: property names
 * are split into struct-access paths, literals become typed ConstantExpressions, and function
 * names matching TelberoFunctions, in any case, are checked for argument count and built as
 * TelberoFunctionExpressions. Every other function name goes to the GeoTools implementation. For
 * rsfunc the target function is looked up by name through functionFinder, but only when the
 * expression's supplier runs, not when it is built.
 */
package nz.org.telbero.engine.filter;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.UnknownFunctionException;
import nz.org.telbero.engine.expr.ConstantExpression;
import nz.org.telbero.engine.expr.TelberoFunctionExpression;
import nz.org.telbero.engine.expr.StructAccessExpression;
import nz.org.telbero.engine.function.IdentifiedFunction;
import nz.org.telbero.engine.function.Maths;

import org.geotools.api.feature.type.Name;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.Literal;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.filter.FilterFactoryImpl;
import org.geotools.filter.visitor.IsStaticExpressionVisitor;

/**
 * Builds struct-path properties and typed constants, and intercepts the function names in
 * TelberoFunctions. Any other function name goes to GeoTools.
 */
public class FilterFactory extends FilterFactoryImpl {
  /**
   * Regex character class for "/" or "."; "a.b/c" splits into [a, b, c].
   */
  public static final String ATTRIBUTE_SEPARATORS = "[/\\.]";
  
  /**
   * Used only by rsfunc; with the no-argument constructor it finds nothing, so the supplier of any
   * rsfunc expression throws UnknownFunctionException.
   */
  private final Function<String, Optional<IdentifiedFunction>> functionFinder;
  
  /**
   * Each constant holds inclusive minimum and maximum argument counts, Integer.MAX_VALUE meaning
   * no upper limit; the lower-cased constant name is the name used in expressions.
   */
  public enum TelberoFunctions {
    /* Maths */
    POWER(2, 2),
    POLYNOMIAL(2, Integer.MAX_VALUE),
    
    /* Distributions */
    CUMULATIVE_NORMAL_DISTRIBUTION(3,3),
    CUMULATIVE_LOG_NORMAL_DISTRIBUTION(3,3),
    
    RSFUNC(2,Integer.MAX_VALUE)
    
    ;
    
    final int minArgs;
    final int maxArgs;
        
    TelberoFunctions(int minArgs, int maxArgs) {
      this.minArgs = minArgs;
      this.maxArgs = maxArgs;
    }
    
    public String getFunctionName() {
      return name().toLowerCase();      
    }
    
    /**
     * Upper-cases the input, so "Power" and "power" both match POWER; an unknown name gives null
     * instead of an exception.
     */
    public static TelberoFunctions get(String name) {
      try {
        return TelberoFunctions.valueOf(name.toUpperCase());
      }
      catch (IllegalArgumentException e) {
        return null;
      }
    }
    
  }
  
  public FilterFactory() {
    super();
    this.functionFinder = name -> Optional.empty();
  }
  
  public FilterFactory(Function<String, Optional<IdentifiedFunction>> telberoFunctionFinder) {
    super();
    this.functionFinder = telberoFunctionFinder;
  }

  /**
   * Only the local part is used, so any namespace is dropped.
   */
  public PropertyName property(Name name) {
    return property(name.getLocalPart());
  }

  public PropertyName path(String... parts) {
    return new StructAccessExpression(parts);
  }
  
  @Override
  public PropertyName property(String name) {
    // "address.street" becomes the path [address, street].
    String[] parts = name.split(ATTRIBUTE_SEPARATORS);
    return new StructAccessExpression(parts);
  }
  

  @Override
  public Literal literal(double d) {
    return new ConstantExpression(d);
  }

  @Override
  public Literal literal(float f) {
    return new ConstantExpression(f);
  }
  
  @Override
  public Literal literal(long l) {
    return new ConstantExpression(l);
  }
  
  @Override
  public Literal literal(int i) {
    return new ConstantExpression(i);
  }
  
  /**
   * Each literal overload boxes its value and hands it to ConstantExpression, which takes its type
   * from the boxed class, such as Double for a double.
   */
  @Override
  public Literal literal(Object obj) {
    
    return new ConstantExpression(obj);
    
  }
  
  
    
  @Override
  public org.geotools.api.filter.expression.Function function(String name, Expression... args) {
    TelberoFunctions fn = TelberoFunctions.get(name);
    if (fn != null) {

      List<Expression> argList = Arrays.asList(args);
      
      // Fixed-arity functions are checked here first; for example cumulative_normal_distribution
      // with 2 arguments fails because it needs exactly 3.
      if (fn.minArgs == fn.maxArgs && argList.size() != fn.minArgs) {
        throw new TelberoException(String.format("%s requires %d arguments but only %d were supplied",fn.getFunctionName(), fn.maxArgs, argList.size()));
      }
      // Range checks for variable arity; polynomial with 1 argument fails its minimum of 2.
      if (argList.size() < fn.minArgs) {
        throw new TelberoException(String.format("%s requires a minumun of %d arguments but %d were supplied",fn.getFunctionName(), fn.minArgs, argList.size()));
      }
      if (argList.size() > fn.maxArgs) {
        throw new TelberoException(String.format("%s require a maximum of %d arguments but %d were supplied",fn.getFunctionName(), fn.maxArgs, argList.size()));
      }

      switch (fn) {
      case RSFUNC:
        return getTelberoFunction(argList);
      case POWER:
        return getPowerFunction(argList);
      case POLYNOMIAL:
        return getPolynomialFunction(argList);
      case CUMULATIVE_NORMAL_DISTRIBUTION:
        return getCumulativeNormalDistributionFunction(argList);
      case CUMULATIVE_LOG_NORMAL_DISTRIBUTION:
        return getCumulativeLogNormalDistributionFunction(argList);
      // Each current constant has its own case above.
      default:
        break;
      }

    }
    
    // if no RS function with the specified name, then default to Geotools implementation....
    return super.function(name, args);    
  }
    
  /**
   * The first argument must be static so the function name can be read at build time;
   * evaluate(null, String.class) works because a static expression reads no feature. rsfunc('foo',
   * x, y) becomes function foo applied to [x, y].
   */
  TelberoFunctionExpression getTelberoFunction(List<Expression> args) {

    Expression functionNameExpression = args.get(0);

    if (!isStatic(functionNameExpression)) {
      throw new TelberoException(FilterFactory.TelberoFunctions.RSFUNC.getFunctionName() + " requires the first argument to be static");
    }
    
    String functionName = functionNameExpression.evaluate(null, String.class);
    
    List<Expression> functionParameters = args.subList(1, args.size());
        
    // The lookup sits inside the supplier, so an unknown name does not stop the expression from
    // being built.
    return new TelberoFunctionExpression(functionName, () -> functionFinder.apply(functionName).orElseThrow(() -> new UnknownFunctionException(functionName)), functionParameters);    
  }

  private TelberoFunctionExpression getPowerFunction(List<Expression> args) {
    return new TelberoFunctionExpression(FilterFactory.TelberoFunctions.POWER.getFunctionName(), () -> Maths.newPower(), args);    
  }

  private TelberoFunctionExpression getPolynomialFunction(List<Expression> args) {
    // The argument count minus one is passed, so 4 arguments give newPolynomial(3).
    return new TelberoFunctionExpression(FilterFactory.TelberoFunctions.POLYNOMIAL.getFunctionName(), () -> Maths.newPolynomial(args.size() - 1), args);    
  }

  private TelberoFunctionExpression getCumulativeNormalDistributionFunction(List<Expression> args) {
    return new TelberoFunctionExpression(FilterFactory.TelberoFunctions.CUMULATIVE_NORMAL_DISTRIBUTION.getFunctionName(), () -> Maths.newCumulativeNormalDistribution(), args);    
  }

  private TelberoFunctionExpression getCumulativeLogNormalDistributionFunction(List<Expression> args) {
    return new TelberoFunctionExpression(FilterFactory.TelberoFunctions.CUMULATIVE_LOG_NORMAL_DISTRIBUTION.getFunctionName(), () -> Maths.newCumulativeLogNormalDistribution(), args);    
  }

  
  /**
   * The GeoTools visitor returns true when the expression reads nothing from the evaluated object,
   * as with a literal.
   */
  public static boolean isStatic(Expression expression) {
    return (boolean) expression.accept(IsStaticExpressionVisitor.VISITOR, null);    
  }
    
}
