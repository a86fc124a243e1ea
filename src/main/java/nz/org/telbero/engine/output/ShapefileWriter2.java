/*
 * Writes tuples of one struct type as a shapefile set (.shp, .shx and .dbf, plus .cpg and .prj at
 * close) using GeoTools writers. The constructor walks the struct and its nested structs once. The
 * first geometry member becomes the shape, and every other leaf becomes a dbf column. Each write
 * walks a tuple in the same order: it streams the geometry to the shp writer and fills a reused
 * row buffer, which is written to the dbf at the end. Headers get placeholder values when the
 * shape type is first known and are rewritten in close with the final bounds, record count and
 * file length. All writes must come before the single call to close.
 */
package nz.org.telbero.engine.output;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Value;

import nz.org.telbero.engine.GeometryProblems;
import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.engine.TelberoIOException;
import nz.org.telbero.engine.SRIDSet;
import nz.org.telbero.engine.Tuple;
import nz.org.telbero.engine.types.Geom;
import nz.org.telbero.engine.types.GeomType;
import nz.org.telbero.engine.types.MultiGeom;
import nz.org.telbero.engine.types.Nullable;
import nz.org.telbero.engine.types.Struct;
import nz.org.telbero.engine.types.Type;
import nz.org.telbero.problem.Problem;
import nz.org.telbero.problem.ProblemSink;
import nz.org.telbero.problem.StandardCodes;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.data.ShapefileWriting;
import org.geotools.data.shapefile.dbf.DbaseFileException;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;
import org.geotools.data.shapefile.files.ShpFileType;
import org.geotools.data.shapefile.files.ShpFiles;
import org.geotools.data.shapefile.files.StorageFile;
import org.geotools.data.shapefile.shp.JTSUtilities;
import org.geotools.data.shapefile.shp.ShapeHandler;
import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileException;
import org.geotools.referencing.wkt.Formattable;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKTWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapefileWriter2 extends TelberoWriter {
    private final static Logger log = LoggerFactory.getLogger(ShapefileWriter2.class);

    /**
     * Splits a name with a numeric suffix, e.g. "name_2" into "name" and "2", so adjust can raise
     * the suffix.
     */
    private static final Pattern ORDINAL_PATTERN = Pattern.compile("(.+)_([0-9]+)");

    /**
     * Used only for geometry members other than the shape geometry; their values are stored in the
     * dbf as WKT text.
     */
    private final WKTWriter wktWriter = new WKTWriter();

    /**
     * Each shp record has an 8-byte header, and a null-shape record body is 4 bytes, so every null
     * geometry adds 12 bytes to shapefileLength.
     */
    private static final short SHP_RECORD_HEADER_BYTES = 8;
    private static final short SHP_NULL_GEOM_BYTES = 4;
    /**
     * Dbf column names are cut to this many characters by adjust.
     */
    private static final int MAX_COLUMN_NAME_LENGTH = 10;

    private final SRIDSet sridSet;
    private final boolean  prjSingleLine;

    final ShpFiles shpFiles;

    final DbaseFileWriter dbfWriter;
    final DbaseFileHeader dbfHeader;
    final org.geotools.data.shapefile.shp.ShapefileWriter shpWriter;

    protected TimeZone timeZone = TimeZone.getDefault();
    protected Charset charset = Charset.defaultCharset();


    /**
     * Number of tuples written so far; used in the final headers and to tell whether a null
     * geometry is the first record.
     */
    private int recordsWritten = 0;
    /**
     * Number of dbf columns, which is the count of leaf members across nested structs minus the
     * shape geometry.
     */
    final int dbfRowLength;
    /**
     * Reused for every tuple, so each write overwrites all of its slots before writeDbf.
     */
    private final Object[] dbfRow;

    /**
     * Holds where to resume in the enclosing structs while write descends into nested ones; it is
     * empty again whenever write returns.
     */
    private final LinkedList<WritePosition> parentStack = new LinkedList<>();

    //non-final because it gets discovered
    int geomIndex = -1;

    /**
     * One entry per dbf column, in dbfRow order, taken from what addDbfHeader returned for that
     * column.
     */
    private final Boolean[] toStringThese; //which values do we need to call toString on?

    //geometry stuff
    private Envelope bounds = new Envelope();

    /**
     * Stays null until the first record picks it: from the declared type for a leading null
     * geometry, or from the geometry itself otherwise.
     */
    private ShapeType shapeType;

    // The whole .shp file's bytes, starting with its 100-byte header.
    private int shapefileLength = 100;

    /**
     * Kept open so close can seek back to position 0 and overwrite the dbf header with the final
     * record count.
     */
    final FileChannel dbfChannel;
    private GeometryFactory geometryFactory = new GeometryFactory();
    /**
     * Created together with shapeType; gives each geometry's record length for shapefileLength.
     */
    private ShapeHandler handler;

    private StorageFile shpStorageFile;
    private StorageFile dbfStorageFile;
    private StorageFile shxStorageFile;
    private StorageFile prjStorageFile;
    private StorageFile cpgStorageFile;
    /**
     * Set to the SRID of the first non-null geometry, which then fixes the CRS that every later
     * geometry is reprojected to.
     */
    private int srid = -1;
    /**
     * Non-null only when the first SRID's CRS needs its axes forced to x/y order; writePrj then
     * uses the swapper's new CRS.
     */
    private AxisSwapper axisSwapper = null;

    private Type geomType;
    private final URI storedAt;
    private final ProblemSink problemSink;
    /**
     * Makes the CRS-mixture problem get logged at most once for this writer.
     */
    private boolean loggedReprojection = false;

    ShapeFileNullMapper nullMapper = new ShapeFileNullMapper();

    /**
     * Uses an indented, multi-line .prj.
     */
    public ShapefileWriter2(File shpPath, Struct type, SRIDSet sridSet, ProblemSink problemSink) throws IOException {
        this(shpPath, type, sridSet, problemSink, false);
    }

    /**
     * The order matters: calculateDbfRowLength both adds header columns and sets geomIndex and
     * geomType, and dbfWriter is only built after that so it gets the finished header. When no
     * geometry member is found, the already opened shp writer and dbf channel are closed before
     * GEOMETRY_REQUIRED is thrown.
     */
    public ShapefileWriter2(File shpPath, Struct type, SRIDSet sridSet, ProblemSink problemSink, boolean prjSingleLine) throws IOException {
        this.sridSet = sridSet;
        this.problemSink = problemSink;
        storedAt = shpPath.toURI();
        shpFiles = new ShpFiles(shpPath);
        this.prjSingleLine = prjSingleLine;
        this.shpStorageFile = shpFiles.getStorageFile(ShpFileType.SHP);
        this.dbfStorageFile = shpFiles.getStorageFile(ShpFileType.DBF);
        this.shxStorageFile = shpFiles.getStorageFile(ShpFileType.SHX);
        this.prjStorageFile = shpFiles.getStorageFile(ShpFileType.PRJ);
        this.cpgStorageFile = shpFiles.getStorageFile(ShpFileType.CPG);
        this.dbfChannel = dbfStorageFile.getWriteChannel();
        shpWriter = createShpWriter();
        dbfHeader = createDbaseHeader();
        List<Boolean> toStringList = new LinkedList<>();
        List<String> colsSoFar = new LinkedList<>();
        dbfRowLength = calculateDbfRowLength(0, type, toStringList, colsSoFar);
        dbfRow = new Object[dbfRowLength];

        if (geomIndex == -1) {
            shpWriter.close();
            dbfChannel.close();
            throw new TelberoException(
                Problem.error(StandardCodes.GEOMETRY_REQUIRED, type));
        }

        dbfWriter = createDbaseWriter();

        toStringThese = toStringList.toArray(new Boolean[toStringList.size()]);

    }

    /**
     * Factory that subclasses can override.
     */
    protected DbaseFileHeader createDbaseHeader() {
        return new DbaseFileHeader();
    }

    /**
     * Writes .shp and .shx through storage files, which only replace the real files when close
     * calls replaceOriginal.
     */
    protected org.geotools.data.shapefile.shp.ShapefileWriter createShpWriter() throws IOException {
        return new org.geotools.data.shapefile.shp.ShapefileWriter(this.shpStorageFile.getWriteChannel(),this.shxStorageFile.getWriteChannel());
    }

    protected DbaseFileWriter createDbaseWriter() throws IOException {
        return new DbaseFileWriter(dbfHeader, dbfChannel, charset, timeZone);
    }


    /**
     * Returns how many dbf columns this struct adds, with nested structs included. startAt is the
     * flat index of its first leaf. Only the first Geom member found anywhere becomes the shape,
     * and later ones become columns. Because counter excludes the geometry, geomIndex equals the
     * number of columns before it. For {a, b:{c, g:geom}, d}, a is column 0, b recurses with
     * startAt 1, c makes counter 1, so geomIndex = 2, matching iterIndex 2 for g in write.
     */
    private int calculateDbfRowLength(int startAt, Struct type, List<Boolean> toStringList, List<String> namesSoFar) {
        int counter = 0;
        for (Struct.StructMember member : type.getMembers()) {
            // findAllowNull lets nullable struct members be flattened as well.
            Struct childStruct = member.getType().findAllowNull(Struct.class).orElse(null);
            if (childStruct != null) {
                counter += calculateDbfRowLength(startAt + counter, childStruct, toStringList, namesSoFar);
            } else if (geomIndex == -1 && member.getType().findAllowNull(Geom.class).isPresent()) {
                // we have the geometry
                geomIndex = startAt + counter;
                geomType = Nullable.strip(member.getType());
            } else {
                try {
                    toStringList.add(addColumn(member, namesSoFar));
                    counter++;
                } catch (DbaseFileException e) {
                    // rethrow..
                    throw new RuntimeException(e);
                }

            }
        }
        return counter;
    }

    /**
     *
     * @param member the object used to tell us 'what' we're adding
     * @param namesSoFar the adjusted column-names so far; used for 'intelligent' duplication handling
     * @return true if values for this column need to be converted to a string
     * @throws DbaseFileException
     */
    private boolean addColumn(Struct.StructMember member, List<String> namesSoFar) throws DbaseFileException {
        // Strips Nullable so the column type comes from the inner type. The adjusted name is
        // recorded before the header is changed, so later members see it as taken.
        Type type = Nullable.strip(member.getType());
        Class<?> colType = type.internalType();
        String rawColName = member.getKey();
        String colName = adjust(rawColName, namesSoFar);
        namesSoFar.add(colName);
        return ShapefileWriting.addDbfHeader(colType, colName, dbfHeader);
    }

    /**
     * Renames "the_geom" first, then turns characters outside [a-zA-Z0-9_] into underscores and
     * cuts the name to 10 characters, then raises a numeric suffix until the name is unused. For
     * example, with "population" taken, "population" becomes "population_1", which is 12
     * characters and is cut to "populati_1". If that is also taken, the pattern gives "populati"
     * and 2, so the result is "populati_2".
     */
    String adjust(String colName, List<String> namesSoFar ) {
        if (colName.equals("the_geom")) {
            colName = "the_geom_1";
        }
        colName = colName.replaceAll("[^a-zA-Z0-9_]","_");
        if (colName.length() > MAX_COLUMN_NAME_LENGTH) {
            colName = colName.substring(0,MAX_COLUMN_NAME_LENGTH);
        }
        while (namesSoFar.contains(colName)) {
            int ord;
            Matcher matcher = ORDINAL_PATTERN.matcher(colName);
            if (matcher.find()) {
                ord = Integer.parseInt(matcher.group(2)) + 1;
                colName = matcher.group(1);
            } else {
                ord = 1;
            }
            String ordinatedColName = colName + "_" + ord;
            int delta = ordinatedColName.length() - MAX_COLUMN_NAME_LENGTH;
            if (delta > 0 ) {
                //truncate the existing part a bit
                colName = colName.substring(0, colName.length() - delta) + "_" + ord;
            } else {
                colName = ordinatedColName;
            }
        }
        return colName;
    }

    /**
     * If no record ever set shapeType, it is derived from the declared geometry type, with POINT
     * as the fallback. Headers are rewritten before the writers close, and originals are replaced
     * after. The .cpg and .prj come last, and their failures are only logged.
     */
    @Override
    public void close() throws IOException {
        if (shapeType == null) {
            shapeType = shapeTypeFrom(geomType, ShapeType.POINT);
        }
        shpWriter.writeHeaders(bounds, shapeType, recordsWritten, shapefileLength);
        dbfHeader.setNumRecords(recordsWritten);
        // Rows were written after the header, so the header is rewritten in place at offset 0 with
        // the record count.
        dbfChannel.position(0);
        dbfHeader.writeHeader(dbfChannel);

        shpWriter.close();
        dbfWriter.close();

        shpStorageFile.replaceOriginal();
        shxStorageFile.replaceOriginal();
        dbfStorageFile.replaceOriginal();

        writeCpg();

        try {
            writePrj();
        } catch (Exception e) {
            log.error("Failed to write prj file {}", prjStorageFile, e);
        }
    }

    /**
     * Prefers the SRID of the axis-swapped CRS. If no non-null geometry was written, srid is still
     * -1 and the prj falls back to EPSG:4326 lon/lat. A resulting SRID of 0 or below writes no
     * .prj.
     */
    private void writePrj() throws IOException {
        int sridToUse = axisSwapper == null
            ? srid
            : sridSet.get(axisSwapper.getNewCrs());
        if (sridToUse == -1) {
            sridToUse = sridSet.get(SRIDSet.EPSG4326_LONLAT);
        }
        if (sridToUse > 0) {
            CoordinateReferenceSystem crs = sridSet.get(sridToUse);
            try (FileChannel channel = prjStorageFile.getWriteChannel()) {
                // this probably is not such a clean way to do this, but it does work
                Formattable formattableCRS = (Formattable) crs;
                // prjSingleLine selects indentation 0 instead of 2 for the WKT text.
                int indentation = prjSingleLine ? 0 : 2;
                String crsWKT = formattableCRS.toWKT(indentation);
                // String.getBytes here uses the platform default charset.
                channel.write(ByteBuffer.wrap(crsWKT.getBytes()));
            }
            prjStorageFile.replaceOriginal();
        }
    }

    /**
     * Records the charset name used for the dbf text; any failure is logged, not thrown.
     */
    private void writeCpg() {
        try {
            try (FileChannel channel = cpgStorageFile.getWriteChannel()) {
                channel.write(ByteBuffer.wrap(charset.name().getBytes()));
                cpgStorageFile.replaceOriginal();
            }
        } catch (Exception e) {
            log.error("Failed to write cpg file {}", cpgStorageFile, e);
        }
    }

    /**
     * rowIndex is the position within the current struct, iterIndex counts leaves across the whole
     * tuple so it can be compared with geomIndex, and dbfIndex is the next slot in dbfRow.
     */
    @Override
    public void write(Tuple value) {
        // Walks the tuple depth-first with parentStack instead of recursion, filling dbfRow and
        // writing the shape as it goes. The dbf row is written once the outermost struct is
        // finished.
        int rowIndex = 0;

        int iterIndex = -1; //across the whole thing
        int dbfIndex = 0; // just for the dbf
        Struct structType = value.getStruct();

        while (true) {
            // The current struct is done. If it is the outermost struct, the row is complete;
            // otherwise the walk resumes in the parent after the nested member.
            if (rowIndex >= value.size()) {

                //see if there's another one on the parentStack
                if (parentStack.isEmpty()) {
                    writeDbf();
                    recordsWritten++;
                    return;
                } else {
                    WritePosition popped = parentStack.removeLast();
                    rowIndex = popped.rowIndex;
                    value = popped.value;
                    structType = popped.structType;
                    continue;
                }
            }

            Object attrValue = value.fetch(rowIndex);
            Type valueType = structType.getMembers().get(rowIndex).getType();

            // Advanced before a nested struct is pushed, so the saved position already points at
            // the next member of the parent.
            rowIndex++;

            Optional<Struct> nestedStruct = valueType.findAllowNull(Struct.class);
            if (nestedStruct.isPresent()) {
                Tuple child = (Tuple) attrValue;
                parentStack.addLast(new WritePosition(rowIndex, value, structType));
                structType = nestedStruct.get();
                rowIndex = 0;
                // A null nested tuple is replaced by an empty one of the same struct, so its
                // members are still visited and later columns keep their positions.
                value = child == null
                    ? new Tuple(structType)
                    : child;
                continue;
            }

            iterIndex++;

            if (iterIndex == geomIndex) {
                // The value may be null; writeGeom writes a null-shape record for it.
                writeGeom((Geometry)attrValue);
            } else {
                attrValue = nullMapper.mapValueIfNecessary(attrValue, valueType);
                Object toSet;
                // A second geometry member is stored as WKT text.
                if (attrValue instanceof Geometry) {
                    toSet = wktWriter.write((Geometry) attrValue);
                } else if (toStringThese[dbfIndex]) {
                    toSet = attrValue == null ? null : attrValue.toString();
                } else {
                    toSet = attrValue;
                }
                dbfRow[dbfIndex++] = toSet;
            }
        }
    }

    /**
     * Wraps the IOException in the engine's unchecked TelberoIOException.
     */
    private void writeDbf() {
        try {
            dbfWriter.write(dbfRow);
        } catch (IOException e) {
            throw new TelberoIOException("Could not write to dbf file", e);
        }
    }

    /**
     * Geometries whose SRID differs from the first one are reprojected to it. The mixture is
     * reported once, and only when the transform is not the identity.
     */
    private Geometry reprojectToConsistentCrs(Geometry geom) {
        if (this.srid != -1 && geom.getSRID() != this.srid) {
            if (!loggedReprojection &&
                !sridSet.getReprojectionTransform(geom.getSRID(), srid).isIdentity()) {
                problemSink.log(GeometryProblems.get().crsMixtureReprojected(storedAt, sridSet.get(srid)));
                loggedReprojection = true;
            }
            return sridSet.reproject(geom, this.srid);
        }
        return geom;
    }

    /**
     * For a null geometry on the first record, the shape type comes from the declared type
     * (UNDEFINED if none) and placeholder headers are written. For example, the 100-byte header
     * plus one null record gives a length of 112. Otherwise the first geometry fixes the shape
     * type from its coordinate dimensions, and its SRID fixes the target CRS and any axis swap.
     * Each geometry is then reprojected, axis-swapped, added to bounds and written.
     */
    private void writeGeom(Geometry geom) {
        if (geom == null) {        //TODO  for multigeom, convert to a single geom
            try {
                if (recordsWritten == 0) {
                    //if NULL is first, we'll write it as geometry
                    this.shapeType = shapeTypeFrom(this.geomType);
                    this.handler = this.shapeType.getShapeHandler(geometryFactory);
                    this.shpWriter.writeHeaders(new Envelope(),this.shapeType,0,0);
                }
                this.shapefileLength += SHP_RECORD_HEADER_BYTES + SHP_NULL_GEOM_BYTES;
                this.shpWriter.writeGeometry(null);
            } catch (IOException e) {
                throw new TelberoIOException("Could not write geometry to shp file", e);
            }
            return;
        }

        if (this.shapeType == null) {
            int dims = JTSUtilities.guessCoorinateDims(geom.getCoordinates());
            try {
                this.shapeType = JTSUtilities.getShapeType(geom, dims);
                this.handler = shapeType.getShapeHandler(geometryFactory);
            } catch (ShapefileException ex) {
                throw new RuntimeException(ex);
            }
            try {
                this.shpWriter.writeHeaders(new Envelope(), this.shapeType, 0, 0);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        if (this.srid == -1) {
            this.srid = geom.getSRID();
            if (this.srid > 0) {
                this.axisSwapper = AxisSwapper.getForceXY(sridSet.get(this.srid), getStoredAt(), problemSink).orElse(null);
            }
        }

        Geometry geometry = reprojectToConsistentCrs(geom);

        if (axisSwapper != null) {
            geometry = axisSwapper.swapAxis(geometry);
        }

        //we need this because the final bounds, in the generated .shp/.shx files, depend on the actual order of the
        // reprojection calls. Failure to do this results in different results depending on the order of the input geoms.
        // Ie, the bounds are fine so long as all the original geoms are in the same CRS, but could deviate :S
        Envelope env = geometry.getEnvelopeInternal();
        if (!env.isNull()) {
            bounds.expandToInclude(env);
        }

        // LineString and Polygon are wrapped as one-member multi geometries before being written.
        if (geometry instanceof LineString) {
            //we need to wrap it
            geometry = geometry.getFactory().createMultiLineString(new LineString[] {(LineString) geometry});
        } else if (geometry instanceof Polygon) {
            geometry = geometry.getFactory().createMultiPolygon(new Polygon[] {(Polygon) geometry});
        }

        // handler.getLength gives the record body length; the 8-byte record header is added to it.
        shapefileLength += handler.getLength(geometry) + SHP_RECORD_HEADER_BYTES;
        try {
            shpWriter.writeGeometry(geometry);
        } catch (IOException e) {
            throw new TelberoIOException("Could not write geometry to shp file", e);
        }
    }

    private ShapeType shapeTypeFrom(Type type) throws ShapefileException {
        return shapeTypeFrom(type, ShapeType.UNDEFINED);
    }

    /**
     * Checks MultiGeom before GeomType and maps the JTS class to a shape type; if neither is
     * found, orElse is returned.
     */
    private ShapeType shapeTypeFrom(Type type, ShapeType orElse) throws ShapefileException {
        Optional<Class> multiGeom = type.find(MultiGeom.class).map(MultiGeom::internalType);
        if (multiGeom.isPresent()) {
            return JTSUtilities.getShapeType(multiGeom.get());
        }
        Optional<Class> geometryType = type.find(GeomType.class).map(GeomType::internalType);
        if (geometryType.isPresent()) {
            return JTSUtilities.getShapeType(geometryType.get());
        }
        return orElse;
    }

    @Override
    public URI getStoredAt() {
        return storedAt;
    }

    @Value
    private static class WritePosition {
        int rowIndex;
        Tuple value;
        Struct structType;
    }
}
