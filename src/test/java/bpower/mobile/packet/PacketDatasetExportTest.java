package bpower.mobile.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.server.DatasetWriter;

@RunWith(RobolectricTestRunner.class)
public class PacketDatasetExportTest
{
    @Test
    public void datasetStreamLandsInSQLiteRows() throws Exception
    {
        // What a login does: local times are read at the server's offset.
        BPowerSystemParameters.setServerBiasMS(TimeZone.getDefault().getRawOffset());
        byte[] yStream;
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:ds;MODE=MSSQLServer");
             Statement st = c.createStatement())
        {
            st.execute("create table t (编号 int, 名称 varchar(20), 金额 double, 大数 bigint, 时间 timestamp, 日期 date)");
            st.execute("insert into t values (1, '张三', 1.5, 5000000000, '2024-03-05 06:07:08', '2024-03-05'),"
                    + " (2, null, -2.25, -1, null, null)");
            try (ResultSet rs = st.executeQuery("select * from t order by 编号"))
            {
                yStream = DatasetWriter.write(rs, 0, 0);
            }
        }
        BPowerPacket cPkt = new BPowerPacket("台帐管理器", "SQL台帐查询");
        cPkt.addBinParam("cStream", yStream);
        AndroidDatasetExport cExport = new AndroidDatasetExport(RuntimeEnvironment.getApplication(), "", "结果", cPkt);

        assertEquals(2, cPkt.getBinaryItem("cStream").getAsDataset(cExport, false));
        assertTrue(cExport.getEof());
        try (Cursor cur = cExport.customQuery("select * from 结果 order by 编号"))
        {
            assertEquals(2, cur.getCount());
            cur.moveToFirst();
            assertEquals(1, cur.getInt(0));
            assertEquals("张三", cur.getString(1));
            assertEquals(1.5, cur.getDouble(2), 0);
            assertEquals(5000000000L, cur.getLong(3));
            assertEquals("2024-03-05 06:07:08", cur.getString(4));
            assertEquals("2024-03-05", cur.getString(5));
            cur.moveToNext();
            assertTrue(cur.isNull(1));
            assertEquals(-2.25, cur.getDouble(2), 0);
            assertEquals(-1, cur.getLong(3));
            assertTrue(cur.isNull(4));
        }
    }

    @Test
    public void currencyColumnLandsAsReal() throws Exception
    {
        byte[] yStream = write("select cast(12.5 as double) as 金额");
        yStream[18] = 7; // the column's original type becomes currency, still sent as a double
        BPowerPacket cPkt = new BPowerPacket("台帐管理器", "SQL台帐查询");
        cPkt.addBinParam("cStream", yStream);
        AndroidDatasetExport cExport = new AndroidDatasetExport(RuntimeEnvironment.getApplication(), "", "金额表", cPkt);

        assertEquals(1, cPkt.getBinaryItem("cStream").getAsDataset(cExport, false));
        try (Cursor cur = cExport.customQuery("select * from 金额表"))
        {
            cur.moveToFirst();
            assertEquals(12.5, cur.getDouble(0), 0);
        }
    }

    @Test
    public void dataSectionEndingWithPacketEndIsRead() throws Exception
    {
        byte[] yStream = write("select 1 as 编号 union all select 2");
        // The data section ends with the packet end itself, without its own end marker.
        yStream = Arrays.copyOf(yStream, yStream.length - 1);
        yStream[yStream.length - 1] = 2;
        BPowerPacket cPkt = new BPowerPacket("台帐管理器", "SQL台帐查询");
        cPkt.addBinParam("cStream", yStream);
        AndroidDatasetExport cExport = new AndroidDatasetExport(RuntimeEnvironment.getApplication(), "", "结尾", cPkt);

        assertEquals(2, cPkt.getBinaryItem("cStream").getAsDataset(cExport, false));
    }

    /** The dataset stream the server writes for this query's result. */
    private static byte[] write(String sql) throws Exception
    {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:");
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(sql))
        {
            return DatasetWriter.write(rs, 0, 0);
        }
    }
}
