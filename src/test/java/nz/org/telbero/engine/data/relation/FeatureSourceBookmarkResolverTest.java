/*
 * Tests FeatureSourceBookmarkResolver's choice of layer, its failure reporting, its CRS fallbacks
 * and its declared parameters. It uses an in-memory DataStore and lambda-built layers rather than
 * files. MemoryResolver supplies the store or fails to open it. resolve sets only the optional
 * layer and resolves against the shared engine's empty project. The engine is closed once after
 * all tests.
 */
package nz.org.telbero.engine.data.relation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.geotools.api.data.DataStore;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.referencing.crs.DefaultEngineeringCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.wkt.Formattable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nz.org.telbero.engine.DefaultEngine;
import nz.org.telbero.engine.Project;
import nz.org.telbero.engine.bind.Parameter;
import nz.org.telbero.engine.relation.FeatureSourceRelation;
import nz.org.telbero.engine.relation.Relation;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ResultOrProblems;

class FeatureSourceBookmarkResolverTest {

    static final DefaultEngine engine = new DefaultEngine();
    static final Project project = engine.emptyProject();

    @TempDir
    Path dir;

    /** The caller's part, as a format plug-in gives: the store it is made with, or a failure when none. */
    static class MemoryResolver extends FeatureSourceBookmarkResolver<DataStore, RelationBookmarkParams> {
        /**
         * When null, createDataStore throws, which tests the path where the store cannot be
         * opened.
         */
        private final DataStore store;

        MemoryResolver(DataStore store) {
            super(FeatureSourceBookmarkResolverTest.engine);
            this.store = store;
        }

        @Override
        protected DataStore createDataStore(RelationBookmarkParams params) throws IOException {
            // The IOException's message becomes the failed result's message, as the "cannot open
            // store" check shows.
            if (store == null) {
                throw new IOException("cannot open store");
            }
            return store;
        }
    }

    /** An in-memory store of the given layers, in their order. */
    static DataStore store(Map<String, SimpleFeatureSource> layers) {
        return new DataStore() {
            public String[] getTypeNames() {
                // Type names come out in the map's iteration order, so a LinkedHashMap fixes which
                // layer counts as first.
                return layers.keySet().toArray(String[]::new);
            }

            public SimpleFeatureSource getFeatureSource(String typeName) {
                return layers.get(typeName);
            }

            public void dispose() {
            }
        };
    }

    /** A layer whose schema's geometry has the given CRS. */
    static SimpleFeatureSource layer(CoordinateReferenceSystem crs) {
        // The innermost lambda returns crs. Passing null gives a layer with no CRS, which sends
        // crsAtAllCosts on to its later fallbacks.
        return () -> () -> () -> crs;
    }

    final SimpleFeatureSource wgs84Layer = layer(DefaultGeographicCRS.WGS84);
    final SimpleFeatureSource layerWithoutCrs = layer(null);

    ResultOrProblems<Relation> resolve(DataStore store, String layer) {
        RelationBookmarkParams params = new RelationBookmarkParams();
        params.layer = Optional.ofNullable(layer);
        // Each call gets a fresh resolver and params, so no state carries over between
        // resolutions.
        return new MemoryResolver(store).resolve(project, URI.create("mem:exposures"), params);
    }

    static String failure(ResultOrProblems<Relation> result) {
        assertFalse(result.isPresent());
        // Asserts that no relation was produced and returns the first problem's message for
        // comparison.
        return result.getProblems().get(0).getMessage();
    }

    @AfterAll
    static void closeEngine() {
        engine.close();
    }

    @Test
    void oneLayerAndNoLayerParameterGivesARelationOverItWithTheSchemasCrs() {
        // A single layer is used without any layer name and with no problems. The relation takes
        // the schema's CRS and the project's SRID set.
        ResultOrProblems<Relation> result = resolve(store(Map.of("roads", wgs84Layer)), null);
        FeatureSourceRelation relation = (FeatureSourceRelation) result.get();
        assertSame(wgs84Layer, relation.getFeatureSource());
        assertSame(DefaultGeographicCRS.WGS84, relation.getCrs());
        assertSame(project.getSridSet(), relation.getSridSet());
        assertFalse(result.hasProblems());
    }

    @Test
    void aLayerIsChosenByNameOrElseTheFirstWithAWarning() {
        Map<String, SimpleFeatureSource> twoLayers = new LinkedHashMap<>();
        twoLayers.put("roads", wgs84Layer);
        twoLayers.put("bridges", layerWithoutCrs);
        // With two layers and no usable name, the first in store order, roads, is chosen, and a
        // warning rather than an error says so.
        ResultOrProblems<Relation> first = resolve(store(twoLayers), "");
        assertSame(wgs84Layer, ((FeatureSourceRelation) first.get()).getFeatureSource());
        Problem warning = first.getProblems().get(0);
        assertFalse(warning.isError());
        assertEquals("DataStore 'mem:exposures' contains multiple layers but no layer parameter given.  Selecting 'roads'",
                warning.getMessage());

        // Naming a layer selects it without any warning.
        ResultOrProblems<Relation> named = resolve(store(twoLayers), "bridges");
        assertSame(layerWithoutCrs, ((FeatureSourceRelation) named.get()).getFeatureSource());
        assertFalse(named.hasProblems());

        // An unknown layer name fails, listing the available names in store order.
        assertEquals("Requested layer 'c' does not exist.  Available: [roads, bridges]", failure(resolve(store(twoLayers), "c")));
    }

    @Test
    void storesWithNoLayersOrThatFailGiveFailedResults() {
        // A store with no layers fails with noFeatureLayers as the message.
        assertEquals("noFeatureLayers", failure(resolve(store(Map.of()), null)));
        assertEquals("cannot open store", failure(resolve(null, null)));

        // Listing the layers throws, and the failure message is the fixed prefix followed by the
        // exception's message.
        DataStore broken = new DataStore() {
            public String[] getTypeNames() throws IOException {
                throw new IOException("disk gone");
            }

            public SimpleFeatureSource getFeatureSource(String typeName) {
                return wgs84Layer;
            }

            public void dispose() {
            }
        };
        assertEquals("I/O Error accessing layer - disk gone", failure(resolve(broken, "a")));
    }

    @Test
    void crsComesFromTheParameterThenTheSchemaThenAPrjBesideTheLocationThenGeneric2d() throws Exception {
        // crsAtAllCosts never needs the store here, so a resolver with none works. The order tried
        // is the crs parameter, then the schema's CRS, then a .prj beside the location, then
        // GENERIC_2D.
        MemoryResolver resolver = new MemoryResolver(null);
        RelationBookmarkParams params = new RelationBookmarkParams();
        params.location = dir.resolve("roads.shp").toUri();
        // No .prj exists yet, so the last fallback applies.
        assertSame(DefaultEngineeringCRS.GENERIC_2D, resolver.crsAtAllCosts(params, layerWithoutCrs));

        Files.writeString(dir.resolve("roads.prj"), "not wkt");
        // A .prj that does not parse is passed over without an exception, again giving GENERIC_2D.
        assertSame(DefaultEngineeringCRS.GENERIC_2D, resolver.crsAtAllCosts(params, layerWithoutCrs));

        Files.writeString(dir.resolve("roads.prj"), ((Formattable) DefaultGeographicCRS.WGS84).toWKT(2));
        // The CRS read from roads.prj is equal to WGS84 but is a new object, hence assertEquals
        // rather than assertSame.
        assertEquals(DefaultGeographicCRS.WGS84, resolver.crsAtAllCosts(params, layerWithoutCrs));
        // a plain table has no geometry, so its crs also comes from the .prj
        assertEquals(DefaultGeographicCRS.WGS84, resolver.crsAtAllCosts(params, () -> () -> null));
        // a .prj beside another file is not read
        params.location = dir.resolve("rivers.shp").toUri();
        assertSame(DefaultEngineeringCRS.GENERIC_2D, resolver.crsAtAllCosts(params, layerWithoutCrs));

        // The schema's own CRS wins over any .prj.
        assertSame(DefaultGeographicCRS.WGS84, resolver.crsAtAllCosts(params, wgs84Layer));
        params.crs = Optional.of(DefaultEngineeringCRS.GENERIC_2D);
        // An explicit crs parameter wins over the schema.
        assertSame(DefaultEngineeringCRS.GENERIC_2D, resolver.crsAtAllCosts(params, wgs84Layer));
    }

    @Test
    void theBookmarkParametersAreOnlyCrsAndLayer() {
        // Only crs and layer are declared, so location is not among the resolver's parameters.
        Set<String> names = new MemoryResolver(null).buildParameterSet().getDeclared().stream()
                .map(Parameter::getName).collect(Collectors.toSet());
        assertEquals(Set.of("crs", "layer"), names);
    }
}
