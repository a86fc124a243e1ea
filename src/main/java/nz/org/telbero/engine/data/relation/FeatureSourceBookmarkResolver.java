/*
 * Turns bookmark parameters into a Relation backed by a GeoTools feature source.
 * createRawRelationFromBookmark has the subclass open a data store, picks a layer with
 * createFeatureSource, resolves a crs with crsAtAllCosts and passes a FeatureSourceRelation to the
 * wrapRelation hook. Store creation, feature-source lookup and schema crs lookup are all submitted
 * to the single static LOCK_DEFEATER, so they run one at a time on its one thread, whichever
 * thread calls the resolver. A failure at any step ends as a failed ResultOrProblems rather than a
 * thrown exception.
 */
package nz.org.telbero.engine.data.relation;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import nz.org.telbero.ReflectionUtils;
import nz.org.telbero.engine.Engine;
import nz.org.telbero.engine.bind.JavaParameterSet;
import nz.org.telbero.engine.data.BookmarkProblems;
import nz.org.telbero.engine.relation.FeatureSourceRelation;
import nz.org.telbero.engine.relation.Relation;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.Problems;
import nz.org.telbero.problem.ResultOrProblems;

import org.geotools.api.data.DataStore;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DS is the store type each subclass creates and BP its bookmark parameter type; buildParameterSet
 * asks for type argument index 1, which is BP.
 */
public abstract class FeatureSourceBookmarkResolver<DS extends DataStore, BP extends RelationBookmarkParams> extends RelationBookmarkResolver<BP> {
  
  private static final Logger log = LoggerFactory.getLogger(FeatureSourceBookmarkResolver.class);
  
  /**
   * Static, so every resolver instance and subclass queues its datastore calls onto the same
   * single worker thread.
   */
  public static final LockDefeater LOCK_DEFEATER = new LockDefeater("lock-defeater");
    
  public static final String DATA_LAYER = "layer";
  
  public FeatureSourceBookmarkResolver(Engine engine) {
    super(engine);    
  }
  
  /**
   * Hook for subclasses; this default returns the relation unchanged and ignores the params, store
   * and crs.
   */
  protected ResultOrProblems<Relation> wrapRelation(BP params, DS dataStore, FeatureSourceRelation relation, CoordinateReferenceSystem crs) {
    return ResultOrProblems.of(relation);
  }
  
  @Override
  protected ResultOrProblems<Relation> createRawRelationFromBookmark(BP params) {
    DS dataStore;
    
    try {
      // Anything createDataStore throws comes back out of call wrapped in a TelberoException and
      // is turned into a failed result here; no store exists yet, so there is nothing to dispose.
      dataStore = LOCK_DEFEATER.call("create-datastore", () -> createDataStore(params));
    }
    catch (Exception e) {
      return ResultOrProblems.failed(Problems.caught(e));
    }
    
    // get the feature source - including dealing with layer selection
    ResultOrProblems<SimpleFeatureSource> featureSource = createFeatureSource(params, dataStore);
    if (!featureSource.isPresent()) {
      // nothing will read from the store, so its open files or connections are released
      dataStore.dispose();
    }
    
    // if successful, continue - otherwise leave
    return featureSource.flatMap(sfs -> {
      // The crs is resolved once and handed to both the relation and wrapRelation, so the two
      // always agree.
      CoordinateReferenceSystem crs = crsAtAllCosts(params, sfs); 
      return wrapRelation(params, dataStore, new FeatureSourceRelation(sfs, params.getProject().getSridSet(), crs), crs);
    });
  }
  
  /**
   * Gets the crs by any means necessary, doesn't rely on getSchema() being consistent, it might not be.
   */
  public CoordinateReferenceSystem crsAtAllCosts(BP params, SimpleFeatureSource sfs) {
    
    // A crs given explicitly in the bookmark wins over anything read from the data.
    if (params.crs.isPresent()) return params.crs.get();
    
    // Runs on the lock thread, like the other datastore calls. A schema without geometry, such as a
    // plain table's, gives no crs here.
    CoordinateReferenceSystem crs = LOCK_DEFEATER.call("get-crs", () -> Optional.ofNullable(sfs.getSchema().getGeometryDescriptor())
        .map(descriptor -> descriptor.getCoordinateReferenceSystem()).orElse(null));
    
    if (crs == null) {
      // Maybe it came from a shapefile with a seperate .prj...
      crs = attemptPrjParse(params.getLocation());
    }
    
    if (crs == null) {
      log.warn("No crs could be parsed for feature source from {}, falling back to generic 2d", params.getLocation());
      // give it a default as a last resort
      crs = DefaultEngineeringCRS.GENERIC_2D;
    }
    
    return crs;
  }

  
  /**
   * Failures here are caught in createRawRelationFromBookmark and become a failed result.
   */
  protected abstract DS createDataStore(BP params) throws MalformedURLException, IOException;
    
   
  /**
   * With no layer (or an empty one) the first type name is chosen, with a warning when more exist;
   * a named layer must match a type name exactly. For names [roads, rivers] and no layer, "roads"
   * is used with a warning, while layer "lakes" fails with an error listing both names. Warnings
   * travel with a successful result.
   */
  protected ResultOrProblems<SimpleFeatureSource> createFeatureSource(BP params, DS dataStore) {
    String layer = params.layer.orElse(null);
    
    final List<String> availableLayers;
    final List<Problem> warnings;
    
    try {
      availableLayers = Arrays.asList(dataStore.getTypeNames());
      
      if (availableLayers.isEmpty()) {
        return ResultOrProblems.failed(BookmarkProblems.get().noFeatureLayers());
      }
      
      if (Strings.isNullOrEmpty(layer)) {
        layer = availableLayers.get(0);
      
        if (availableLayers.size() > 1) {
          warnings = Arrays.asList(Problem.warning("DataStore '%s' contains multiple layers but no layer parameter given.  Selecting '%s'", 
              params.getLocation(), layer));
        }
        else {
          warnings = Collections.emptyList();
        }
      }
      else {
        warnings = Collections.emptyList();
      }
      
      // Also reached for a defaulted layer, which always passes because it came from the list.
      if (!availableLayers.contains(layer)) {
        return ResultOrProblems.failed(Problem.error("Requested layer '%s' does not exist.  Available: %s", 
            layer, availableLayers));
      }
    }
    catch (IOException e) {
      return ResultOrProblems.failed(Problem.error(e, "I/O Error accessing layer - %s", e.getMessage()));
    }
    
    // The lambda needs an effectively final copy, since layer is reassigned above.
    String finalLayer = layer;
    return LOCK_DEFEATER.call("get-feature-source", () -> {
      try {
        return ResultOrProblems.of(dataStore.getFeatureSource(finalLayer), warnings);
      }
      catch (IOException e1) {
        return ResultOrProblems.failed(Problem.error(e1, "I/O Error accessing layer - %s", e1.getMessage()));
      }
    });
  }
  
  protected JavaParameterSet<BP> buildParameterSet() {
    return JavaParameterSet.<BP>fromBindingClass(ReflectionUtils.findParameterClass(getClass(), 1));
  }
}
