/*
 * Copies a GeoTools filter tree, together with the expressions inside it, into a new tree built
 * through a FilterFactory. Each visit method converts its operands by calling accept on them with
 * this same visitor, so the whole tree is rebuilt bottom-up, and then passes the results to the
 * matching factory method. The extraData argument is passed down unchanged to every child.
 * Subclasses can override single visit methods to rewrite particular nodes, or opt in through
 * supportsVisitSpatialOperator to send every spatial operator to one hook. Literals, nil
 * expressions and Include/Exclude filters are reused rather than rebuilt, while Id filters and
 * temporal operators throw a RuntimeException that aborts the whole conversion.
 */
package nz.org.telbero.engine.gt;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.geotools.api.filter.And;
import org.geotools.api.filter.BinaryLogicOperator;
import org.geotools.api.filter.ExcludeFilter;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.FilterVisitor;
import org.geotools.api.filter.Id;
import org.geotools.api.filter.IncludeFilter;
import org.geotools.api.filter.Not;
import org.geotools.api.filter.Or;
import org.geotools.api.filter.PropertyIsBetween;
import org.geotools.api.filter.PropertyIsEqualTo;
import org.geotools.api.filter.PropertyIsGreaterThan;
import org.geotools.api.filter.PropertyIsGreaterThanOrEqualTo;
import org.geotools.api.filter.PropertyIsLessThan;
import org.geotools.api.filter.PropertyIsLessThanOrEqualTo;
import org.geotools.api.filter.PropertyIsLike;
import org.geotools.api.filter.PropertyIsNil;
import org.geotools.api.filter.PropertyIsNotEqualTo;
import org.geotools.api.filter.PropertyIsNull;
import org.geotools.api.filter.expression.Add;
import org.geotools.api.filter.expression.Divide;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.Function;
import org.geotools.api.filter.expression.Literal;
import org.geotools.api.filter.expression.Multiply;
import org.geotools.api.filter.expression.NilExpression;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.api.filter.expression.Subtract;
import org.geotools.api.filter.spatial.BBOX;
import org.geotools.api.filter.spatial.Beyond;
import org.geotools.api.filter.spatial.BinarySpatialOperator;
import org.geotools.api.filter.spatial.Contains;
import org.geotools.api.filter.spatial.Crosses;
import org.geotools.api.filter.spatial.DWithin;
import org.geotools.api.filter.spatial.Disjoint;
import org.geotools.api.filter.spatial.Equals;
import org.geotools.api.filter.spatial.Intersects;
import org.geotools.api.filter.spatial.Overlaps;
import org.geotools.api.filter.spatial.Touches;
import org.geotools.api.filter.spatial.Within;
import org.geotools.api.filter.temporal.After;
import org.geotools.api.filter.temporal.AnyInteracts;
import org.geotools.api.filter.temporal.Before;
import org.geotools.api.filter.temporal.Begins;
import org.geotools.api.filter.temporal.BegunBy;
import org.geotools.api.filter.temporal.During;
import org.geotools.api.filter.temporal.EndedBy;
import org.geotools.api.filter.temporal.Ends;
import org.geotools.api.filter.temporal.Meets;
import org.geotools.api.filter.temporal.MetBy;
import org.geotools.api.filter.temporal.OverlappedBy;
import org.geotools.api.filter.temporal.TContains;
import org.geotools.api.filter.temporal.TEquals;
import org.geotools.api.filter.temporal.TOverlaps;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.filter.spatial.BBOXImpl;

/**
 * Acts as both an expression visitor and a filter visitor because filters hold expressions and
 * functions hold further expressions, so one instance must handle both kinds of node during a
 * single walk.
 */
public class ConvertFilter implements ExpressionVisitor, FilterVisitor{
    /**
     * Every rebuilt node except BBOX comes from this factory, so swapping the factory changes
     * which implementation classes make up the output tree.
     */
    public final FilterFactory filterFactory;


    /**
     * Uses the default factory that CommonFactoryFinder locates.
     */
    public ConvertFilter() {
        this(CommonFactoryFinder.getFilterFactory());
    }

    public ConvertFilter( FilterFactory filterFactory) {
        this.filterFactory = filterFactory;
    }

    /**
     * Operands are converted left then right, following Java's argument evaluation order, and each
     * result is cast to Expression, so an overriding visit that returns anything else fails here
     * with a ClassCastException.
     */
    public Object visit(Multiply e, Object extraData) {
        return filterFactory.multiply((Expression)e.getExpression1().accept(this, extraData), (Expression)e.getExpression2().accept(this, extraData));
    }

    /**
     * Subclasses return true to handle spatial operators via {@link #visitSpatialOperator}.
     */
    protected boolean supportsVisitSpatialOperator(){
        return false;
    }
    /**
     * Receives the original, unconverted operator, so an override must convert the operands itself
     * if it needs them rebuilt. Whatever it returns becomes the converted node, and a parent And,
     * Or or Not casts that value to Filter.
     */
    protected Object visitSpatialOperator(BinarySpatialOperator f, Object extraData){
        return null;
    }
    
    @Override
    public Object visit(Literal e, Object extraData) {
        // Returns the same Literal instance, so the source and the converted tree share it.
        return e;
    }
    
    @Override
    public Object visit(Function e, Object extraData) {
    	  // Each parameter is converted in order. For example, a function named abs with one
    	  // PropertyName argument becomes a new abs function whose argument is a freshly built
    	  // property reference.
    	  List<Expression> args = e.getParameters().stream()
                  .map(x -> {return (Expression) x.accept(this, extraData);})
                  .collect(Collectors.toList());
    	  // The function is rebuilt from its name and the converted arguments alone; nothing else
    	  // on the original Function object is handed to the factory.
    	  return filterFactory.function(e.getName(), args.toArray(new Expression[0]));
    }

    /**
     * Same pattern as Multiply: both sides are converted, then combined by the factory.
     */
    public Object visit(Divide e, Object extraData) {
        return filterFactory.divide((Expression)e.getExpression1().accept(this, extraData), (Expression)e.getExpression2().accept(this, extraData));
    }

    public Object visit(Add e, Object extraData) {
        return filterFactory.add((Expression)e.getExpression1().accept(this, extraData), (Expression)e.getExpression2().accept(this, extraData));
    }

	public Object visit(NilExpression e, Object extraData) {
		 // Returned unchanged, like a Literal.
		 return e;
	}

    /**
     * Order matters here: expression1 stays the minuend, so a - b is never rebuilt as b - a.
     */
    public Object visit(Subtract e, Object extraData) {
        return filterFactory.subtract((Expression)e.getExpression1().accept(this, extraData), (Expression)e.getExpression2().accept(this, extraData));
    }

    public Object visitNullFilter(Object extraData) {
        // A null source filter converts to null.
        return null;
    }
    
    public Object visit(ExcludeFilter filter, Object extraData) {
        // Constant filters carry no operands, so they are reused as they are.
        return filter;
    }

    public Object visit(IncludeFilter filter, Object extraData) {
        return filter;
    }

    public Object visit(And filter, Object extraData) {
        // Children keep their original order, so short-circuiting evaluation in the new And visits
        // them in the same sequence.
        return filterFactory.and(convertChildren(filter, extraData));
    }

   

    public Object visit(Id filter, Object extraData) {
        // Any tree holding a feature-id filter cannot be converted; the exception propagates out
        // of the whole accept call.
        throw new RuntimeException("Unsupported filter " + filter);
    }

    public Object visit(Not filter, Object extraData) {
        // The inner filter is converted first and must come back as a Filter.
        return filterFactory.not((Filter) filter.getFilter().accept(this, extraData));
    }
   
    public Object visit(Or filter, Object extraData) {
        // Built the same way as And, only through the factory's or method.
        return filterFactory.or(convertChildren(filter, extraData));
    }
    
    /**
     * Keeps the child order of the source operator. The list is sized to the child count up front.
     * Each converted child must be a Filter.
     */
    private List<Filter> convertChildren(BinaryLogicOperator filter, Object extraData) {
        // Capacity matches the child count, so the list does not grow while it is filled. An
        // operator with no children yields an empty list.
        List<Filter> convertedChildren = Lists.newArrayListWithCapacity(
                filter.getChildren().size());

        for (Filter child : filter.getChildren()) {
            // The cast is the point where a subclass override returning a non-Filter value would
            // surface as a ClassCastException.
            convertedChildren.add((Filter) child.accept(this, extraData));
        }
        return convertedChildren;
    }

	public Object visit(PropertyIsBetween filter, Object extraData) {
		// The tested value and both bounds are converted separately; the match action is copied so
		// that multi-valued properties are judged the same way as in the source.
		return filterFactory.between((Expression)filter.getExpression().accept(this, extraData), 
				(Expression)filter.getLowerBoundary().accept(this, extraData), 
				(Expression)filter.getUpperBoundary().accept(this, extraData), filter.getMatchAction());
	}

	public Object visit(PropertyIsEqualTo filter, Object extraData) {
		// Case sensitivity and match action are copied, so a case-insensitive comparison stays
		// case-insensitive after conversion. The same holds for the other comparison operators
		// below.
		return filterFactory.equal((Expression)filter.getExpression1().accept(this, extraData),
				 (Expression)filter.getExpression2().accept(this, extraData), filter.isMatchingCase(), filter.getMatchAction());
	}
	
	 public Object visit(PropertyIsNotEqualTo filter, Object extraData) {
			return filterFactory.notEqual((Expression)filter.getExpression1().accept(this, extraData),
					 (Expression)filter.getExpression2().accept(this, extraData), filter.isMatchingCase(), filter.getMatchAction());
	}
	    

	public Object visit(PropertyIsGreaterThan filter, Object extraData) {
		return filterFactory.greater((Expression)filter.getExpression1().accept(this, extraData),
				 (Expression)filter.getExpression2().accept(this, extraData), filter.isMatchingCase(), filter.getMatchAction());
	}

	public Object visit(PropertyIsGreaterThanOrEqualTo filter, Object extraData) {
		return filterFactory.greaterOrEqual((Expression)filter.getExpression1().accept(this, extraData),
				 (Expression)filter.getExpression2().accept(this, extraData), filter.isMatchingCase(), filter.getMatchAction());
	}
	    
	public Object visit(PropertyIsLessThan filter, Object extraData) {
		return filterFactory.less((Expression)filter.getExpression1().accept(this, extraData),
				 (Expression)filter.getExpression2().accept(this, extraData), filter.isMatchingCase(), filter.getMatchAction());
	}

	public Object visit(PropertyIsLessThanOrEqualTo filter, Object extraData) {
		return filterFactory.lessOrEqual((Expression)filter.getExpression1().accept(this, extraData),
				 (Expression)filter.getExpression2().accept(this, extraData), filter.isMatchingCase(), filter.getMatchAction());
	}

	/**
	 * Only the tested expression is converted; the pattern string and its wildcard,
	 * single-character and escape markers are copied unchanged, so a pattern like abc% keeps its
	 * meaning.
	 */
	public Object visit(PropertyIsLike filter, Object extraData) {
		return filterFactory.like((Expression)filter.getExpression().accept(this, extraData),
				 filter.getLiteral(), filter.getWildCard(), filter.getSingleChar(), filter.getEscape(),
				 filter.isMatchingCase(), filter.getMatchAction());
	}
		
	public Object visit(PropertyIsNull filter, Object extraData) {

        // Only the expression is converted; the factory's isNull takes no match action or other
        // options here.
        return filterFactory.isNull((Expression)filter.getExpression().accept(this, extraData));
	}

	public Object visit(PropertyIsNil filter, Object extraData) {
        // The nil reason is copied along with the converted expression.
        return filterFactory.isNil((Expression)filter.getExpression().accept(this, extraData), filter.getNilReason());
	}

	public Object visit(BBOX filter, Object extraData) {

		// Every spatial visit method begins with this same check, so enabling the hook diverts all
		// of them at once and skips the default rebuilding.
		if (supportsVisitSpatialOperator()) {
		    return visitSpatialOperator(filter, extraData);
		} else {
		  // This node is constructed directly as a BBOXImpl instead of through filterFactory, so a
		  // custom factory does not control the BBOX class in the output.
		  return new BBOXImpl((Expression) filter.getExpression1().accept(this, extraData), (Expression) filter.getExpression2().accept(this, extraData), filter.getMatchAction());
		}

	}

	public Object visit(Beyond filter, Object extraData) {

		if (supportsVisitSpatialOperator()) {
	        return visitSpatialOperator(filter, extraData);
	    } else {
	        // Distance and distance units are copied as they are, with no unit conversion; a
	        // Beyond of 10 metres stays 10 metres.
	        return filterFactory.beyond((Expression) filter.getExpression1().accept(this, extraData), (Expression) filter.getExpression2().accept(this, extraData),
	        		filter.getDistance(), filter.getDistanceUnits(), filter.getMatchAction());
	    }

	}

	public Object visit(Contains filter, Object extraData) {

		if (supportsVisitSpatialOperator()) {
            return visitSpatialOperator(filter, extraData);
        }
        // Geometries are converted into locals first and then combined; the same shape is used for
        // Crosses, Disjoint, Intersects, Overlaps, Touches and Within.
        Expression geom1 = (Expression) filter.getExpression1().accept(this, extraData);
        Expression geom2 = (Expression) filter.getExpression2().accept(this, extraData);
        return filterFactory.contains(geom1, geom2, filter.getMatchAction());
	}

	public Object visit(Crosses filter, Object extraData) {
		if (supportsVisitSpatialOperator()) {
            return visitSpatialOperator(filter, extraData);
        } 
        Expression geom1 = (Expression) filter.getExpression1().accept(this, extraData);
        Expression geom2 = (Expression) filter.getExpression2().accept(this, extraData);
        return filterFactory.crosses(geom1, geom2, filter.getMatchAction());
	}

	public Object visit(Disjoint filter, Object extraData) {

		if (supportsVisitSpatialOperator()) {
            return visitSpatialOperator(filter, extraData);
        }

        Expression geom1 = (Expression) filter.getExpression1().accept(this, extraData);
        Expression geom2 = (Expression) filter.getExpression2().accept(this, extraData);
        return filterFactory.disjoint(geom1, geom2, filter.getMatchAction());
	}

	public Object visit(DWithin filter, Object extraData) {

		if (supportsVisitSpatialOperator()) {
	        return visitSpatialOperator(filter, extraData);
	    } else {
	        // As with Beyond, the distance value and its units pass through unchanged.
	        return filterFactory.dwithin( (Expression) filter.getExpression1().accept(this, extraData),(Expression) filter.getExpression2().accept(this, extraData),  filter.getDistance(), filter.getDistanceUnits(), filter.getMatchAction());   
	    }

	}

	public Object visit(Equals filter, Object extraData) {

		if (supportsVisitSpatialOperator()) {
	        return visitSpatialOperator(filter, extraData);
	    }

	   
	    // This three-argument equal overload builds the spatial equality operator, not the
	    // four-argument property comparison used for PropertyIsEqualTo.
	    return filterFactory.equal( (Expression) filter.getExpression1().accept(this, extraData), (Expression) filter.getExpression2().accept(this, extraData), filter.getMatchAction());
	}
	
	
	public Object visit(Intersects filter, Object extraData) {

		if (supportsVisitSpatialOperator()) {
            return visitSpatialOperator(filter, extraData);
        }
        Expression geom1 = (Expression) filter.getExpression1().accept(this, extraData);
        Expression geom2 = (Expression) filter.getExpression2().accept(this, extraData);
        return filterFactory.intersects(geom1, geom2, filter.getMatchAction());
	}

	public Object visit(Overlaps filter, Object extraData) {

		if (supportsVisitSpatialOperator()) {
            return visitSpatialOperator(filter, extraData);
        } 
        Expression geom1 = (Expression) filter.getExpression1().accept(this, extraData);
        Expression geom2 = (Expression) filter.getExpression2().accept(this, extraData);
        return filterFactory.overlaps(geom1, geom2, filter.getMatchAction());
	}

	public Object visit(Touches filter, Object extraData) {

		if (supportsVisitSpatialOperator()) {
	        return visitSpatialOperator(filter, extraData);
	    } else {
	        
	        Expression geom1 = (Expression) filter.getExpression1().accept(this, extraData);
	        Expression geom2 = (Expression) filter.getExpression2().accept(this, extraData);
	        return filterFactory.touches(geom1, geom2, filter.getMatchAction());

        }

	}

	public Object visit(Within filter, Object extraData) {
	
		if (supportsVisitSpatialOperator()) {
	        return visitSpatialOperator(filter, extraData);
	    } else {
	        
	        Expression geom1 = (Expression) filter.getExpression1().accept(this, extraData);
	        Expression geom2 = (Expression) filter.getExpression2().accept(this, extraData);
	        return filterFactory.within(geom1, geom2, filter.getMatchAction());
	    }
	}
	

	
	    
	@Override
	public Object visit(PropertyName expression, Object extraData) {
		// A new property reference is built from the name string alone, so the output holds a
		// fresh PropertyName rather than the source instance.
		return  filterFactory.property(expression.getPropertyName());
	}

	
	   public Object visit(After after, Object extraData) {
			// Every temporal operator visit below throws in the same way, so a filter holding any
			// of them cannot be converted and the exception ends the whole walk.
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(AnyInteracts anyInteracts, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(Before before, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(Begins begins, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(BegunBy begunBy, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(During during, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(EndedBy endedBy, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(Ends ends, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(Meets meets, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(MetBy metBy, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(OverlappedBy overlappedBy, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(TContains contains, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(TEquals equals, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

		public Object visit(TOverlaps overlaps, Object extraData) {
			throw new RuntimeException("Not yet implemented");
			
		}

}
