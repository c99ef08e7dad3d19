package bpower.mobile.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BPowerPacketTest
{
    @Test
    public void everyItemTypeReadsBackEqual() throws Exception
    {
        byte[] yBin = { 0, 1, (byte) 0xFF, 0x7F, (byte) 0x80 };
        char[] cLong = new char[300];
        java.util.Arrays.fill(cLong, '台');
        BPowerPacket cOut = new BPowerPacket("台帐管理器", "SQL台帐查询");
        cOut.addParam("bool", true);
        cOut.addParam("byte", (byte) -5);
        cOut.addUByteParam("ubyte", (short) 200);
        cOut.addParam("short", (short) -30000);
        cOut.addWordParam("word", 65000);
        cOut.addParam("Result", -123456789);
        cOut.addDWORDParam("dword", 4000000000L);
        cOut.addParam("long", -1234567890123L);
        cOut.addParam("float", 1.5f);
        cOut.addParam("double", -2.25e100);
        cOut.addDateParam("date", 1700000000123L);
        cOut.addParam("sValue", "中文 text");
        cOut.addParam("sErrMsg", new String(cLong)); // 600 GBK bytes: a two-byte length
        cOut.addItem(new BPowerPacketItemWideString("wide", "宽"));
        cOut.addBinParam("pFileStream", yBin);
        cOut.setSendFlags(2);

        ByteArrayOutputStream cBuf = new ByteArrayOutputStream();
        cOut.saveToStream(cBuf, true);
        assertEquals(cOut.getOutputSize(true, true), cBuf.size());

        BPowerPacket cIn = new BPowerPacket(new ByteArrayInputStream(cBuf.toByteArray()), true);
        assertEquals("台帐管理器", cIn.getObjName());
        assertEquals("SQL台帐查询", cIn.getFuncName());
        assertEquals(2, cIn.getSendFlags());
        assertEquals(15, cIn.getItemCount());
        assertTrue(((BPowerPacketItemBool) cIn.findItem("bool")).getValue());
        assertEquals(-5, cIn.getItemAsByte(1));
        assertEquals(200, cIn.getItemAsUByte(2));
        assertEquals(-30000, cIn.getItemAsShort(3));
        assertEquals(65000, cIn.getItemAsWord(4));
        assertEquals(-123456789, cIn.getResultItem());
        assertEquals(Integer.valueOf(65000), cIn.getItemAsInt("WORD"));
        assertEquals(4000000000L, cIn.getItemAsDWORDDefault("dword", 0));
        assertEquals(-1234567890123L, cIn.getItemAsLongDefault("long", 0));
        assertEquals(1.5f, cIn.getItemAsSingleDefault("float", 0), 0);
        assertEquals(-2.25e100, cIn.getItemAsDoubleDefault("double", 0), 0);
        assertEquals(1700000000123L, cIn.getItemAsDateDefault("date", 0));
        assertEquals("中文 text", cIn.getBPParamValue());
        assertEquals(new String(cLong), cIn.getBPErrMsg());
        assertEquals("宽", cIn.getItemAsString("wide"));
        ByteArrayOutputStream cFile = new ByteArrayOutputStream();
        assertEquals(yBin.length, cIn.getBPFileData(cFile));
        assertArrayEquals(yBin, cFile.toByteArray());
    }
}
