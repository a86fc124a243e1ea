// Stands in for GeoTools: writes .shp records and their .shx index entries after the two 100-byte headers.
package org.geotools.data.shapefile.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

public class ShapefileWriter {
    private static final int HEADER_WORDS = 50;

    private final FileChannel shp;
    private final FileChannel shx;
    private boolean headersWritten;
    private int recordNumber;
    /** Offset of the next record in .shp, in 16-bit words. */
    private int offset = HEADER_WORDS;

    public ShapefileWriter(FileChannel shp, FileChannel shx) throws IOException {
        this.shp = shp;
        this.shx = shx;
    }

    /** fileLength is the whole .shp file's bytes, the 100-byte header included. */
    public void writeHeaders(Envelope bounds, ShapeType type, int numberOfGeometries, int fileLength)
            throws IOException {
        writeHeader(shp, bounds, type, fileLength / 2);
        writeHeader(shx, bounds, type, HEADER_WORDS + 4 * numberOfGeometries);
        if (!headersWritten) {
            headersWritten = true;
            shp.position(100);
            shx.position(100);
        }
    }

    private static void writeHeader(FileChannel channel, Envelope bounds, ShapeType type, int lengthInWords)
            throws IOException {
        ByteBuffer header = ByteBuffer.allocate(100);
        header.putInt(9994).position(24);
        header.putInt(lengthInWords).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type.id);
        if (!bounds.isNull()) {
            header.putDouble(bounds.getMinX()).putDouble(bounds.getMinY())
                .putDouble(bounds.getMaxX()).putDouble(bounds.getMaxY());
        }
        header.clear();
        while (header.hasRemaining()) {
            channel.write(header, header.position());
        }
    }

    /**
     * Null writes a null shape record. Each geometry is written as its own shape type, whatever the
     * header says; one with no shape type, such as a collection, is refused.
     */
    public void writeGeometry(Geometry geometry) throws IOException {
        ShapeHandler handler = geometry == null ? null : JTSUtilities.getShapeType(geometry, 2).getShapeHandler(null);
        int length = geometry == null ? 4 : handler.getLength(geometry);
        ByteBuffer record = ByteBuffer.allocate(8 + length);
        record.putInt(++recordNumber).putInt(length / 2);
        if (geometry == null) {
            record.order(ByteOrder.LITTLE_ENDIAN).putInt(0);
        } else {
            handler.write(record, geometry);
        }
        write(shp, record.flip());
        write(shx, ByteBuffer.allocate(8).putInt(offset).putInt(length / 2).flip());
        offset += 4 + length / 2;
    }

    private static void write(FileChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    public void close() throws IOException {
        shp.close();
        shx.close();
    }
}
