// Stands in for GeoTools: writes dBase III records after the header, each value formatted for its column.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DbaseFileWriter {
    private final DbaseFileHeader header;
    private final FileChannel channel;
    private final TimeZone timeZone;
    private final CharsetEncoder encoder;
    private final ByteBuffer row;

    public DbaseFileWriter(DbaseFileHeader header, FileChannel channel, Charset charset, TimeZone timeZone)
            throws IOException {
        this.header = header;
        this.channel = channel;
        this.timeZone = timeZone;
        this.encoder = charset.newEncoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
        this.row = ByteBuffer.allocate(header.getRecordLength());
        // Written now to take its place before the records; the caller rewrites it at the end.
        header.writeHeader(channel);
    }

    /** A String is written as it is in a column of any type, so "" leaves the field blank. */
    public void write(Object[] record) throws IOException {
        row.clear();
        row.put((byte) ' ');
        for (int i = 0; i < header.getNumFields(); i++) {
            int length = header.getFieldLength(i);
            ByteBuffer field = row.slice(row.position(), length);
            Object value = record[i];
            char type = header.getFieldType(i);
            String text = value instanceof String s ? s : format(value, type, length, header.getFieldDecimalCount(i));
            if (type == 'C') {
                // Stops at the last whole character that fits.
                encoder.reset().encode(CharBuffer.wrap(text), field, true);
            } else {
                if (text.length() > length) {
                    throw new DbaseFileException("Value " + value + " does not fit in " + length + " characters");
                }
                field.put((" ".repeat(length - text.length()) + text).getBytes(StandardCharsets.US_ASCII));
            }
            while (field.hasRemaining()) {
                field.put((byte) ' ');
            }
            row.position(row.position() + length);
        }
        row.flip();
        while (row.hasRemaining()) {
            channel.write(row);
        }
    }

    private String format(Object value, char type, int length, int decimalCount) {
        if (type == 'L') {
            return (Boolean) value ? "T" : "F";
        }
        if (type == 'D') {
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime((Date) value);
            return String.format("%tY%<tm%<td", calendar);
        }
        if ((value instanceof Double || value instanceof Float) && !Double.isFinite(((Number) value).doubleValue())) {
            return "";
        }
        BigDecimal number = new BigDecimal(value.toString());
        // Integer values have scale 0 and are written without decimals.
        int scale = number.scale() > 0 ? decimalCount : 0;
        String text = number.setScale(scale, RoundingMode.HALF_UP).toPlainString();
        if (text.length() > length) {
            // Drops the decimals that do not fit, then falls back to E notation for huge values.
            text = number.setScale(Math.max(0, scale - text.length() + length), RoundingMode.HALF_UP).toPlainString();
        }
        if (text.length() > length && length > 7) {
            text = number.round(new MathContext(length - 7, RoundingMode.HALF_UP)).toString();
        }
        return text;
    }

    public void close() throws IOException {
        // Positional, as the caller leaves the channel just after the header it rewrote.
        channel.write(ByteBuffer.wrap(new byte[] {0x1A}), channel.size());
        channel.close();
    }
}
