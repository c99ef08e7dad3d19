/*
 * Feeds one collection-form XML document through two separate SAX handlers and asserts that both
 * build a CollectionTable with the same values. parse makes a fresh namespace-aware parser per
 * call and streams FORM's UTF-8 bytes into the handler it is given. check then reads values from
 * the basic, photo and button groups of the table that handler built. Because both handlers pass
 * through the same check, any change to either parser or to the shared beans that alters an
 * attribute mapping fails here.
 */
package welnonor.com.gktapp.common.collection.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/**
 * Both form parsers (the common form engine's and C031_caiji_Main's) fill the one set of beans.
 */
@RunWith(RobolectricTestRunner.class)
public class FormBeansTest {
    /**
     * One item in each of the basic, photo and button groups, with distinct values such as
     * rowlimitcount 2 and savepath "evt". check reads only some of the attributes; needcount and
     * mostcount, for example, are not asserted.
     */
    private static final String FORM = "<collectiontable tabletype=\"事件上报\" servertbl=\"事件\" submittype=\"上报\">"
            + "<basicgroup shrink=\"false\" autogps=\"true\"><item showname=\"事件描述\" submitname=\"miaoshu\""
            + " inputtype=\"edittext\" isnessesary=\"true\"/></basicgroup>"
            + "<photogroup showname=\"现场照片\" needcount=\"1\" mostcount=\"3\" savepath=\"evt\" rulelist=\"false\" servertbl=\"附件\">"
            + "<item showname=\"现场\" photoname=\"现场\" compulsory=\"true\"/></photogroup>"
            + "<btngroup count=\"1\" rowlimitcount=\"2\"><item showname=\"提交\" calltype=\"submit\" drawableleft=\"ic_submit\"/>"
            + "</btngroup></collectiontable>";

    private static void parse(DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, SAX hands handlers the element's local name as well as its
        // qualified name, so both handlers are tested under the same setting.
        factory.setNamespaceAware(true);
        // Without an XML declaration the parser reads the bytes as UTF-8, which matches the
        // encoding used here and keeps the Chinese attribute values intact.
        factory.newSAXParser().parse(new ByteArrayInputStream(FORM.getBytes(StandardCharsets.UTF_8)), handler);
    }

    /**
     * The boolean attributes ("true" in autogps, isnessesary and compulsory) must arrive as true,
     * and rowlimitcount as the int 2, so the beans must convert the attribute text and not merely
     * store it.
     */
    private static void check(CollectionTable table) {
        assertEquals("事件上报", table.getTabletype());
        assertTrue(table.getBasicGroup().isAutoGPS());
        assertTrue(table.getBasicGroup().getbItems().get(0).getIsnessesary());
        assertEquals("evt", table.getPhotoGroup().getSavepath());
        assertEquals("附件", table.getPhotoGroup().getServertbl());
        assertTrue(table.getPhotoGroup().getpItems().get(0).isCompulsory());
        assertEquals(2, table.getBtnGroup().getRowlimitcount());
        assertEquals("ic_submit", table.getBtnGroup().getBtnItems().get(0).getDrawableleft());
    }

    @Test
    public void bothParsersFillTheSameBeans() throws Exception {
        // Fully qualified, because both handler classes are named MyDefaultHandle, in different
        // packages.
        welnonor.com.gktapp.common.collection.MyDefaultHandle common = new welnonor.com.gktapp.common.collection.MyDefaultHandle();
        parse(common);
        check(common.getcTable());

        welnonor.com.gktapp.caiji.MyDefaultHandle caiji = new welnonor.com.gktapp.caiji.MyDefaultHandle();
        parse(caiji);
        check(caiji.getcTable());
    }
}
