/*
 * Stand-in for the BPower application server (not available here): writes query rows in the
 * dataset stream format that the app's PacketDatasetExport reads (cStream/cStream1 items).
 */
package bpower.server;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Set;

/**
 * Stream layout: a 4-byte head (byte 1 = 'X', byte 2 = version 1), then PKT_BEG, META_BEG, one
 * META per column (a 17-byte head: flags, required, field number, original type, size; then the
 * name and the label), META_END, DATA_BEG, for each row ROW_BEG, FLD + 3-byte head with the field
 * number + value, ROW_END; EOF once the last row is sent, DATA_END, PKT_END. Raw values are a
 * length-of-length byte, the length and the bytes, all low byte first; strings in GBK.
 */
public final class DatasetWriter
{
    static final String CHARSET = "GBK";
    /** Original field types (Delphi field type codes) that the reader maps to its own types. */
    static final int FT_STRING = 1, FT_SMALLINT = 2, FT_INTEGER = 3, FT_BOOLEAN = 5, FT_FLOAT = 6,
            FT_DATE = 9, FT_TIME = 10, FT_DATETIME = 11, FT_BLOB = 15, FT_LARGEINT = 25;
    /** Days from 0001-01-01 (day 1) to 1899-12-30, the TDateTime epoch. */
    private static final long DATE_DELTA = 693594;
    private static final LocalDateTime DELPHI_EPOCH = LocalDateTime.of(1899, 12, 30, 0, 0);

    private final ByteArrayOutputStream m_cOut = new ByteArrayOutputStream();
    private int m_nRows;

    private DatasetWriter()
    {
    }

    /**
     * Writes up to nMaxRows rows (0: all) of cRS after skipping nOffset rows. EOF is written when
     * no row is left.
     */
    public static byte[] write(ResultSet cRS, int nOffset, int nMaxRows) throws SQLException
    {
        DatasetWriter w = new DatasetWriter();
        w.writeAll(cRS, nOffset, nMaxRows);
        return w.m_cOut.toByteArray();
    }

    private void writeAll(ResultSet cRS, int nOffset, int nMaxRows) throws SQLException
    {
        ResultSetMetaData cMeta = cRS.getMetaData();
        int nCols = cMeta.getColumnCount();
        int[] nTypes = new int[nCols];
        m_cOut.write(new byte[] { 0, 88, 1, 0 }, 0, 4);
        m_cOut.write(1); // PKT_BEG
        m_cOut.write(3); // META_BEG
        Set<String> cNames = new HashSet<>();
        for (int i = 0; i < nCols; i++)
        {
            nTypes[i] = fieldType(cMeta.getColumnType(i + 1));
            byte[] yHead = new byte[17];
            yHead[0] = (byte) (nTypes[i] == FT_BLOB ? 1 : 0);
            // no field is marked required: H2 names a column NOT NULL by its table even where an
            // outer join gives NULL, and the reader's local table would refuse that row
            putLE(yHead, 2, i + 1, 2);
            putLE(yHead, 11, nTypes[i], 2);
            putLE(yHead, 13, Math.max(0, cMeta.getPrecision(i + 1)), 4);
            m_cOut.write(4); // META
            m_cOut.write(yHead, 0, yHead.length);
            // a name that an earlier column has gets _1, _2, ... (the reader makes a local table of the columns)
            String sName = cMeta.getColumnLabel(i + 1);
            for (int n = 1; !cNames.add(sName); n++)
                sName = cMeta.getColumnLabel(i + 1) + "_" + n;
            writeRaw(gbk(sName));
            writeRaw(new byte[0]);
        }
        m_cOut.write(5); // META_END
        m_cOut.write(6); // DATA_BEG
        for (int i = 0; i < nOffset && cRS.next(); i++)
        {
            // skipped
        }
        boolean bMore;
        while ((bMore = cRS.next()) && (nMaxRows <= 0 || m_nRows < nMaxRows))
        {
            m_cOut.write(8); // ROW_BEG
            for (int i = 0; i < nCols; i++)
            {
                m_cOut.write(9); // FLD
                m_cOut.write(0);
                m_cOut.write(i + 1);
                m_cOut.write((i + 1) >> 8);
                writeRaw(value(cRS, i + 1, nTypes[i]));
            }
            m_cOut.write(10); // ROW_END
            m_nRows++;
        }
        if (!bMore)
            m_cOut.write(11); // EOF
        m_cOut.write(7); // DATA_END
        m_cOut.write(2); // PKT_END
    }

    static int fieldType(int nSqlType)
    {
        switch (nSqlType)
        {
        case Types.TINYINT:
        case Types.SMALLINT: return FT_SMALLINT;
        case Types.INTEGER: return FT_INTEGER;
        case Types.BIGINT: return FT_LARGEINT;
        case Types.BIT:
        case Types.BOOLEAN: return FT_BOOLEAN;
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.DECIMAL:
        case Types.NUMERIC: return FT_FLOAT;
        case Types.DATE: return FT_DATE;
        case Types.TIME: return FT_TIME;
        case Types.TIMESTAMP: return FT_DATETIME;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB: return FT_BLOB;
        default: return FT_STRING;
        }
    }

    /** The value's bytes, or null for SQL NULL. */
    private static byte[] value(ResultSet cRS, int nCol, int nType) throws SQLException
    {
        byte[] y;
        switch (nType)
        {
        case FT_SMALLINT: y = le(cRS.getShort(nCol), 2); break;
        case FT_INTEGER: y = le(cRS.getInt(nCol), 4); break;
        case FT_LARGEINT: y = le(cRS.getLong(nCol), 8); break;
        case FT_BOOLEAN: y = new byte[] { (byte) (cRS.getBoolean(nCol) ? 1 : 0) }; break;
        case FT_FLOAT: y = le(Double.doubleToLongBits(cRS.getDouble(nCol)), 8); break;
        case FT_DATE:
        case FT_TIME:
        case FT_DATETIME:
            Timestamp t = cRS.getTimestamp(nCol);
            y = t == null ? null : le(Double.doubleToLongBits(timeStampMS(t.toLocalDateTime())), 8);
            break;
        case FT_BLOB: y = cRS.getBytes(nCol); break;
        default: y = gbk(cRS.getString(nCol));
        }
        return cRS.wasNull() ? null : y;
    }

    /** Milliseconds since 0001-01-01 counted as day 1 (Delphi TimeStampToMSecs). */
    static double timeStampMS(LocalDateTime t)
    {
        long nDays = ChronoUnit.DAYS.between(DELPHI_EPOCH.toLocalDate(), t.toLocalDate()) + DATE_DELTA;
        return nDays * 86400000.0 + t.toLocalTime().toNanoOfDay() / 1000000L;
    }

    private void writeRaw(byte[] y)
    {
        if (y == null || y.length == 0)
        {
            m_cOut.write(0);
            return;
        }
        m_cOut.write(4);
        m_cOut.write(le(y.length, 4), 0, 4);
        m_cOut.write(y, 0, y.length);
    }

    static byte[] gbk(String s)
    {
        try
        {
            return s == null ? null : s.getBytes(CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] le(long n, int nLen)
    {
        byte[] y = new byte[nLen];
        putLE(y, 0, n, nLen);
        return y;
    }

    private static void putLE(byte[] y, int nOfs, long n, int nLen)
    {
        for (int i = 0; i < nLen; i++)
            y[nOfs + i] = (byte) (n >>> (8 * i));
    }
}
