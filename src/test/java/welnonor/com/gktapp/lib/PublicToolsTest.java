/*
 * Checks PublicTools' text helpers. A cursor row becomes a tag string through generateItemDataTag,
 * initRowDataItemList parses it back into name/value items, and getRowDataItemValue and
 * setRowDataItemValue read and change those items. The tests also cover genParam's element
 * nesting, reading a named string-array from resource XML text, and a prefix search over an array.
 */
package welnonor.com.gktapp.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import bpower.mobile.lib.RowDataItem;

@RunWith(RobolectricTestRunner.class)
public class PublicToolsTest {

    @Test
    public void rowTagFromCursorReadsBackAsRowData() {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "指令内容", "备注"});
        // The row mixes an int, a value containing tag-like text and a null, so the round trip
        // must keep markup inside a value intact and cope with a missing value.
        c.addRow(new Object[]{7, "到<数据项>现场</数据项>", null});
        c.moveToFirst();

        List<RowDataItem> row = PublicTools.initRowDataItemList(PublicTools.generateItemDataTag(c));

        assertEquals(3, row.size());
        assertEquals("7", PublicTools.getRowDataItemValue(row, "_id"));
        assertEquals("到<数据项>现场</数据项>", PublicTools.getRowDataItemValue(row, "指令内容"));
        assertEquals("", PublicTools.getRowDataItemValue(row, "备注"));
        // A null column and an absent name both read back as the empty string, never null.
        assertEquals("", PublicTools.getRowDataItemValue(row, "没有"));

        PublicTools.setRowDataItemValue(row, "指令状态", "4");
        PublicTools.setRowDataItemValue(row, "_id", "8");
        // Setting an absent name appended an item, taking the size from 3 to 4. Setting the
        // existing _id replaced its value in place, without adding an item.
        assertEquals(4, row.size());
        assertEquals("4", PublicTools.getRowDataItemValue(row, "指令状态"));
        assertEquals("8", PublicTools.getRowDataItemValue(row, "_id"));
    }

    @Test
    public void rowTagKeepsAHashInAValue() {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "地址"});
        c.addRow(new Object[]{7, "东门路12#楼"});
        c.moveToFirst();

        List<RowDataItem> row = PublicTools.initRowDataItemList(PublicTools.generateItemDataTag(c));

        assertEquals(2, row.size());
        // A '#' inside a value survives the round trip whole, leaving exactly 2 items and the full
        // text.
        assertEquals("东门路12#楼", PublicTools.getRowDataItemValue(row, "地址"));
    }

    @Test
    public void genParamNestsAsTheServerReadsIt() {
        String item = PublicTools.genParam("数据项", PublicTools.genParam("经度", 114.5) + PublicTools.genParam("指令类型", 3));
        // The double and the int are written in their default string forms. The outer call wraps
        // the already-built element text as is, with no escaping.
        assertEquals("<数据项><经度>114.5</经度><指令类型>3</指令类型></数据项>", item);
    }

    @Test
    public void stringArrayIsReadFromResourceText() {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><resources>"
                + "<string-array name=\"a\"><item>x</item></string-array>"
                + "<string-array name=\"renwumiaoshumoban\"><item>到达现场</item><item>处理完毕</item></string-array>"
                + "</resources>";
        // Only the array whose name attribute matches is returned, with items in document order;
        // an unknown name gives null.
        assertArrayEquals(new String[]{"到达现场", "处理完毕"}, PublicTools.getStringArray(xml, "renwumiaoshumoban"));
        assertNull(PublicTools.getStringArray(xml, "none"));
        // Returns the index of the entry that starts with the prefix, or -1 when none does.
        assertEquals(1, PublicTools.findArrayStartString(new String[]{"12-a", "34-b"}, "34"));
        assertEquals(-1, PublicTools.findArrayStartString(new String[]{"12-a"}, "9"));
    }
}
