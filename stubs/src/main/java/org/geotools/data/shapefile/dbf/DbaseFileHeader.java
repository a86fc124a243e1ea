// Stands in for GeoTools: the columns and record count of a dBase III file, and its header.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps columns in insertion order and writes a header of 32 bytes, then 32 per column, then a
 * 0x0D byte; two columns give 97 bytes.
 */
public class DbaseFileHeader {
    private record Field(String name, char type, int length, int decimalCount) {
    }

    private final List<Field> fields = new ArrayList<>();
    private int numRecords;

    public void addColumn(String name, char type, int length, int decimalCount) throws DbaseFileException {
        // A name over 10 characters throws here, whereas GeoTools truncates it to 10 characters.
        if (name.length() > 10) {
            throw new DbaseFileException("Column name longer than 10 characters: " + name);
        }
        fields.add(new Field(name, type, length, decimalCount));
    }

    public void setNumRecords(int numRecords) {
        this.numRecords = numRecords;
    }

    public int getNumFields() {
        return fields.size();
    }

    public char getFieldType(int i) {
        return fields.get(i).type();
    }

    public int getFieldLength(int i) {
        return fields.get(i).length();
    }

    public int getFieldDecimalCount(int i) {
        return fields.get(i).decimalCount();
    }

    /** The deletion flag plus every column. */
    public int getRecordLength() {
        int length = 1;
        for (Field field : fields) {
            length += field.length();
        }
        return length;
    }

    public void writeHeader(WritableByteChannel out) throws IOException {
        int headerLength = 32 + 32 * fields.size() + 1;
        LocalDate today = LocalDate.now();
        ByteBuffer buffer = ByteBuffer.allocate(headerLength).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 3)
            .put((byte) (today.getYear() - 1900))
            .put((byte) today.getMonthValue())
            .put((byte) today.getDayOfMonth())
            .putInt(numRecords)
            .putShort((short) headerLength)
            .putShort((short) getRecordLength())
            .position(32);
        for (Field field : fields) {
            int start = buffer.position();
            // The name is zero-padded to 11 bytes; the other reserved bytes stay zero.
            buffer.put(field.name().getBytes(StandardCharsets.ISO_8859_1))
                .position(start + 11);
            buffer.put((byte) field.type())
                .position(start + 16);
            buffer.put((byte) field.length())
                .put((byte) field.decimalCount())
                .position(start + 32);
        }
        buffer.put((byte) 0x0D).flip();
        while (buffer.hasRemaining()) {
            out.write(buffer);
        }
    }
}
