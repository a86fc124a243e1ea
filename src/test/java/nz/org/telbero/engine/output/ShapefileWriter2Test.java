/*
 * Tests ShapefileWriter2, which writes tuples of a struct with a geometry member to a set of
 * shapefile files. The geometry goes to .shp and .shx, the other members are flattened into .dbf
 * columns, and .prj and .cpg are written alongside. Each test writes tuples, closes the writer,
 * then reads the bytes back with the read and dbf helpers. The reads follow the shapefile layout:
 * big-endian file code and length, a little-endian shape type and bounding box, and fixed-size
 * records. Problems found while writing go to the supplied consumer; the tests expect none for
 * uniform input and one for a mixture of coordinate systems.
 */
package nz.org.telbero.engine.output;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.geotools.referencing.CRS;
import org.geotools.referencing.wkt.Formattable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKTReader;

import nz.org.telbero.engine.SRIDSet;
import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.GeomType;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.TypeRegistry;
import nz.org.telbero.engine.types.Types;
import nz.org.telbero.engine.typexp.TypeBuilder;
import nz.org.telbero.problem.Problem;

class ShapefileWriter2Test {

    /**
     * One shared builder parses every type expression.
     */
    static final TypeBuilder TYPES = new TypeBuilder(new TypeRegistry());

    @TempDir
    File dir;
    /**
     * JUnit 5 makes a new test instance per test by default, so each test starts with a fresh
     * SRIDSet and an empty problem list.
     */
    SRIDSet sridSet = new SRIDSet();
    List<Problem> problems = new ArrayList<>();

    @Test
    void writesPointsWithFlattenedAttributesAndTheirCrs() throws Exception {
        Struct type = (Struct) TYPES.build("struct(the_geom: geometry, name: text, population: integer,"
            + " area: floating, info: struct(code: integer, the_geom: text, population_2020: integer))");
        Struct info = (Struct) type.getEntry("info").getType();
        // The SRID registered for longitude-first EPSG:4326 is set on each geometry so the writer
        // can find its CRS.
        int srid = sridSet.get(SRIDSet.EPSG4326_LONLAT);
        List<Object[]> rows = List.of(
            new Object[] {"POINT (174.7 -41.3)", "Wellington", 212000L, 290.5, 1L},
            new Object[] {"POINT (172.6 -43.5)", "Christchurch", 389000L, 1426.0, 2L},
            new Object[] {"POINT (174.8 -36.8)", "Auckland", 1478000L, 1086.0, 3L});
        ShapefileWriter2 writer = new ShapefileWriter2(new File(dir, "towns.shp"), type, sridSet, problems::add);
        for (Object[] row : rows) {
            // Only code is set in info; its the_geom and population_2020 stay unset and come out
            // blank.
            writer.write(new Tuple(type).set(type.getEntry("the_geom"), geometry((String) row[0], srid))
                .set(type.getEntry("name"), row[1]).set(type.getEntry("population"), row[2])
                .set(type.getEntry("area"), row[3])
                .set(type.getEntry("info"), new Tuple(info).set(info.getEntry("code"), row[4])));
        }
        writer.close();

        ByteBuffer shp = read("towns.shp");
        // 9994 is the shapefile file code, stored big-endian at the start of the header.
        assertEquals(9994, shp.order(ByteOrder.BIG_ENDIAN).getInt(0));
        // The header length is in 16-bit words; doubled, it is 100 header bytes plus three point
        // records of 8 header and 20 content bytes.
        assertEquals(100 + 3 * 28, 2 * shp.getInt(24));
        // Shape type 1 is point, read little-endian like the rest of the header after the length.
        assertEquals(1, shp.order(ByteOrder.LITTLE_ENDIAN).getInt(32));
        // Bounding box xmin, ymin, xmax, ymax: 172.6 and -43.5 from Christchurch, 174.8 and -36.8
        // from Auckland.
        assertArrayEquals(new double[] {172.6, -43.5, 174.8, -36.8},
            new double[] {shp.getDouble(36), shp.getDouble(44), shp.getDouble(52), shp.getDouble(60)});
        assertEquals(100 + 3 * 28, shp.capacity());
        // The index holds one 8-byte entry per record after its 100-byte header.
        assertEquals(100 + 3 * 8, read("towns.shx").capacity());
        // The geometry member is not a column; nested info members follow the top level, with
        // names kept to ten characters and a numbered suffix where they clash with an earlier
        // name, and floats written with fifteen decimals.
        assertEquals(List.of(
            List.of("name", "population", "area", "code", "the_geom_1", "populati_1"),
            List.of("Wellington", "212000", "290.500000000000000", "1", "", ""),
            List.of("Christchurch", "389000", "1426.000000000000000", "2", "", ""),
            List.of("Auckland", "1478000", "1086.000000000000000", "3", "", "")), dbf("towns.dbf"));
        assertEquals(((Formattable) SRIDSet.EPSG4326_LONLAT).toWKT(2), new String(read("towns.prj").array()));
        // The .cpg file holds the name of the JVM's default charset.
        assertEquals(Charset.defaultCharset().name(), new String(read("towns.cpg").array()));
        assertEquals(List.of(), problems);
    }

    @Test
    void writesANullFirstShapeAndPolygonsWithNullsInTheirAttributes() throws Exception {
        Struct info = (Struct) TYPES.build("struct(code: integer)");
        Struct type = Struct.builder().add("the_geom", new GeomType(Polygon.class)).add("name", Types.TEXT)
            .add("info", info).build();
        ShapefileWriter2 writer = new ShapefileWriter2(new File(dir, "areas.shp"), type, sridSet, problems::add);
        // This tuple has no geometry, so the first record is a null shape.
        writer.write(new Tuple(type).set(type.getEntry("name"), "nowhere")
            .set(type.getEntry("info"), new Tuple(info).set(info.getEntry("code"), 1L)));
        // Shell anticlockwise, hole clockwise: the shapefile wants them the other way round.
        writer.write(new Tuple(type).set(type.getEntry("the_geom"),
            geometry("POLYGON ((0 0, 10 0, 10 10, 0 0), (5 2, 8 5, 8 2, 5 2))", 0)));
        writer.close();

        ByteBuffer shp = read("areas.shp");
        // The file's shape type 5 comes from the member's Polygon type, not from the null first
        // record.
        assertEquals(5, shp.getInt(32));
        // The first record header spans bytes 100 to 107; shape type 0 there marks a null shape of
        // 4 content bytes.
        assertEquals(0, shp.getInt(108));
        // The null record ends at 112; skipping the next 8-byte record header reaches the
        // polygon's content.
        int polygon = 112 + 8;
        assertEquals(5, shp.getInt(polygon));
        // After the type and the 32-byte box, a part count of 2 means the shell and the hole.
        assertEquals(2, shp.getInt(polygon + 36));
        // Written reversed: the shell clockwise, (0 0) then (10 10), and the hole anticlockwise.
        int points = polygon + 44 + 2 * 4;
        assertArrayEquals(new double[] {0, 0, 10, 10}, new double[] {shp.getDouble(points), shp.getDouble(points + 8),
            shp.getDouble(points + 16), shp.getDouble(points + 24)});
        // The shell has four points of 16 bytes, so the hole starts 64 bytes in; reversed, it
        // begins (5 2), (8 2).
        assertArrayEquals(new double[] {5, 2, 8, 2}, new double[] {shp.getDouble(points + 64),
            shp.getDouble(points + 72), shp.getDouble(points + 80), shp.getDouble(points + 88)});
        // The null-geometry row keeps its attributes; the polygon row has no name or info, so both
        // its cells are blank.
        assertEquals(List.of(List.of("name", "code"), List.of("nowhere", "1"), List.of("", "")), dbf("areas.dbf"));

        Struct lines = (Struct) TYPES.build("struct(the_geom: geometry)");
        writer = new ShapefileWriter2(new File(dir, "lines.shp"), lines, sridSet, problems::add);
        writer.write(new Tuple(lines).set(lines.getEntry("the_geom"), geometry("LINESTRING (0 0, 3 4)", 0)));
        writer.close();
        shp = read("lines.shp");
        // The member type here is plain geometry and the only shape is a line, which gives
        // polyline type 3.
        assertEquals(3, shp.getInt(32));
        assertEquals(3, shp.getInt(108));
        // In a polyline record the point count sits 40 bytes into the content: 2 points.
        assertEquals(2, shp.getInt(108 + 40));
    }

    @Test
    void refusesAStructWithNoGeometry() {
        Struct type = (Struct) TYPES.build("struct(name: text)");
        TelberoException thrown = assertThrows(TelberoException.class,
            () -> new ShapefileWriter2(new File(dir, "none.shp"), type, sridSet, problems::add));
        // Construction itself is refused, with the GEOMETRY_REQUIRED code.
        assertEquals("GEOMETRY_REQUIRED", thrown.getProblem().getCode().name());
    }

    @Test
    void swapsAxesOfACrsMixtureToLongitudeFirstAndSaysSoOnce() throws Exception {
        // Swapping the axes gives a latitude-first CRS with its own SRID.
        int latLon = sridSet.get(CRS.swapAxes(SRIDSet.EPSG4326_LONLAT));
        int lonLat = sridSet.get(SRIDSet.EPSG4326_LONLAT);
        Struct type = (Struct) TYPES.build("struct(the_geom: geometry)");
        ShapefileWriter2 writer = new ShapefileWriter2(new File(dir, "mixed.shp"), type, sridSet, problems::add);
        // The first point is latitude-first, so -41 174 means longitude 174.
        for (Geometry point : List.of(geometry("POINT (-41 174)", latLon), geometry("POINT (175 -37)", lonLat),
                geometry("POINT (176 -38)", lonLat))) {
            writer.write(new Tuple(type).set(type.getEntry("the_geom"), point));
        }
        writer.close();

        ByteBuffer shp = read("mixed.shp");
        // Record one's x and y sit at 112 and 120, record two's at 140 and 148, since each point
        // record takes 28 bytes.
        assertArrayEquals(new double[] {174, -41, 175, -37}, new double[] {shp.getDouble(112), shp.getDouble(120),
            shp.getDouble(140), shp.getDouble(148)});
        // A single crsMixtureReprojected problem is raised for the file.
        assertEquals(1, problems.size());
        assertEquals("crsMixtureReprojected", problems.get(0).getCode().name());
        // The .prj describes the longitude-first CRS the points were brought to.
        assertEquals(((Formattable) SRIDSet.EPSG4326_LONLAT).toWKT(2), new String(read("mixed.prj").array()));
    }

    /**
     * Parses WKT and stamps the given SRID on the result.
     */
    static Geometry geometry(String wkt, int srid) throws Exception {
        Geometry geometry = new WKTReader().read(wkt);
        geometry.setSRID(srid);
        return geometry;
    }

    ByteBuffer read(String name) throws Exception {
        // Reads a whole output file as little-endian; callers switch the order for big-endian
        // header fields.
        return ByteBuffer.wrap(Files.readAllBytes(new File(dir, name).toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The column names, then each row's trimmed values. */
    List<List<String>> dbf(String name) throws Exception {
        ByteBuffer dbf = read(name);
        List<String> names = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();
        // Field descriptors are 32 bytes each from offset 32 up to the 0x0D terminator; the name
        // is the first 11 bytes, null-padded, and the field length is at byte 16.
        for (int at = 32; dbf.get(at) != 0x0D; at += 32) {
            names.add(new String(dbf.array(), at, 11).replace("\0", ""));
            lengths.add(dbf.get(at + 16) & 0xFF);
        }
        List<List<String>> table = new ArrayList<>(List.of(names));
        // The header length at offset 8 gives where records start and the record count is at
        // offset 4; the +1 and at++ skip each record's leading deletion flag byte.
        for (int row = 0, at = dbf.getShort(8) + 1; row < dbf.getInt(4); row++, at++) {
            List<String> values = new ArrayList<>();
            for (int length : lengths) {
                values.add(new String(dbf.array(), at, length).trim());
                at += length;
            }
            table.add(values);
        }
        return table;
    }
}
