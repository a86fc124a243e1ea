/*
 * A GeoTools function named "createPoint" taking exactly two arguments, which builds a JTS point
 * from the x and y that both argument expressions give for the same input object.
 */
package nz.org.telbero.engine.expr;

import org.geotools.api.filter.capability.FunctionName;
import org.geotools.filter.FunctionExpressionImpl;
import org.geotools.filter.capability.FunctionNameImpl;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

public class PointFromCoords extends FunctionExpressionImpl {

  public static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();
  public static final FunctionName NAME = new FunctionNameImpl("createPoint", 2);
    
  public PointFromCoords() {
    super(NAME);
  }
  
  
  @Override
  public Object evaluate(Object object) {
    Double x = getExpression(0).evaluate(object, Double.class);
    Double y = getExpression(1).evaluate(object, Double.class);
      
    // Both values are converted to Double first; arguments evaluating to 3 and 4 give POINT (3 4),
    // built by the shared default GeometryFactory.
    return GEOMETRY_FACTORY.createPoint(new Coordinate(x, y));
  }

}
