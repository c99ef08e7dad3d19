/*
 * Builds a CollectionTable from SAX parse events for a form description, taking every value from
 * element attributes and none from text. startDocument makes a fresh table. startElement creates a
 * group object and an empty item list for each group tag, and for each item tag it creates an item
 * of the kind named by currentTag and appends it to that list. endElement hands the list to the
 * group and the group to the table. Every object is filled the same way: each declared field name
 * is lowercased, looked up as an attribute, converted by swapType and passed to
 * ReflectUtils.setProperties.
 */
package welnonor.com.gktapp.common.collection;

import android.text.TextUtils;

import welnonor.com.gktapp.common.collection.bean.BasicGroup;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.BtnGroup;
import welnonor.com.gktapp.common.collection.bean.BtnItem;
import welnonor.com.gktapp.common.collection.bean.CollectionTable;
import welnonor.com.gktapp.common.collection.bean.ExampleGroup;
import welnonor.com.gktapp.common.collection.bean.GpsGroup;
import welnonor.com.gktapp.common.collection.bean.GpsItem;
import welnonor.com.gktapp.common.collection.bean.PhotoGroup;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.ReflectUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse state lives in instance fields that each new document overwrites, so one instance serves
 * one parse at a time.
 */
public class MyDefaultHandle extends DefaultHandler {
    /**
     * Result of the parse; startDocument replaces it with a new table, so after parsing it holds
     * only the last document.
     */
    private CollectionTable cTable;
    /**
     * Each group object is created at its start tag and stored into cTable at its end tag. It is
     * not cleared afterwards, so a second group of the same kind replaces the first one in the
     * table.
     */
    private BasicGroup basicGroup;
    private PhotoGroup photoGroup;
    private GpsGroup gpsGroup;
    private BtnGroup btnGroup;
    /**
     * The example group has no item list; item tags inside examplegroup match no branch in
     * startElement and are dropped.
     */
    private ExampleGroup eGroup;
    /**
     * 由于item在group里面所以item是分担在group标签下，为了知道是哪个group，所以需要得到currentTags知道是哪个标签下
     */
    private String currentTag = null;
    /**
     * Item list of the open group: created at the group's start tag, filled by its item tags, then
     * handed to the group and set to null at its end tag.
     */
    private ArrayList<BasicItem> bItems;
    private ArrayList<PhotoItem> pItems;
    private ArrayList<GpsItem> gItems;
    private ArrayList<BtnItem> btnItems;

    /**
     * Holds the parsed table once the parser has finished; before the first startDocument it is
     * null unless set through setcTable.
     */
    public CollectionTable getcTable() {
        return cTable;
    }

    /**
     * A table set here is discarded when the next document starts, because startDocument always
     * creates a new one.
     */
    public void setcTable(CollectionTable cTable) {
        this.cTable = cTable;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh table per document keeps a reused handler from carrying values over from an
        // earlier parse.
        cTable = new CollectionTable();
        super.startDocument();
    }

    /**
     * 在遇到文档的结尾的时候，调用此方法
     */
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * 用户处理XML文件中的文字部分的内容
     *
     * @param ch     XML文件哪一段内容
     * @param start  开始下标
     * @param length 个数
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text content is not used anywhere; all form data comes from attributes.
        super.characters(ch, start, length);
    }

    /**
     * 开始元素解析
     *
     * @param localName 解析标签名称
     * @param qName     带前缀的标签名称 当存在命名空间时使用
     */
    @SuppressWarnings("unchecked")
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException, NumberFormatException {
        try {
            // Tag names are compared ignoring case, but attributes.getValue matches names exactly,
            // so XML attributes must be all lowercase. For example, tableName is read from
            // "tablename" and not from "tableName". Matching uses localName, which SAX fills in
            // only when namespace processing is on.
            if("collectiontable".equalsIgnoreCase(localName)) {
                Field[] fields = cTable.getClass().getDeclaredFields();
                for (Field field : fields) {
                    String key = field.getName();
                    String keylc = key.toLowerCase();
                    String value = attributes.getValue(keylc);
                    // Missing or empty attributes are skipped, so those fields keep their
                    // defaults; for example, BasicItem.isnessesary stays false.
                    if (!TextUtils.isEmpty(value)) {
                        ReflectUtils.setProperties(cTable, key, swapType(field.getType(), value));
                    }
                }
            }else if ("basicgroup".equalsIgnoreCase(localName)) {
                basicGroup = new BasicGroup();
                // The list is made before the attributes are read. If reading them throws, the
                // catch still sets currentTag, and later items go into this list.
                bItems = new ArrayList<BasicItem>();
                Field[] fields = basicGroup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    String key = field.getName();
                    String keylc = key.toLowerCase();
                    String value = attributes.getValue(keylc);
                    if (!TextUtils.isEmpty(value)) {
                        ReflectUtils.setProperties(basicGroup, key, swapType(field.getType(), value));
                    }
                }
            } else if ("photogroup".equalsIgnoreCase(localName)) {
                photoGroup = new PhotoGroup();
                pItems = new ArrayList<PhotoItem>();
                Field[] fields = photoGroup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    String key = field.getName();
                    String keylc = key.toLowerCase();
                    String value = attributes.getValue(keylc);
                    if (!TextUtils.isEmpty(value)) {
                        ReflectUtils.setProperties(photoGroup, key, swapType(field.getType(), value));
                    }
                }
            } else if ("gpsgroup".equalsIgnoreCase(localName)) {
                gpsGroup = new GpsGroup();
                gItems = new ArrayList<GpsItem>();
                Field[] fields = gpsGroup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    String key = field.getName();
                    String keylc = key.toLowerCase();
                    String value = attributes.getValue(keylc);
                    if (!TextUtils.isEmpty(value)) {
                        ReflectUtils.setProperties(gpsGroup, key, swapType(field.getType(), value));
                    }
                }
            } else if ("btngroup".equalsIgnoreCase(localName)) {
                btnGroup = new BtnGroup();
                btnItems = new ArrayList<BtnItem>();
                Field[] fields = btnGroup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    String key = field.getName();
                    String keylc = key.toLowerCase();
                    String value = attributes.getValue(keylc);
                    if (!TextUtils.isEmpty(value)) {
                        ReflectUtils.setProperties(btnGroup, key, swapType(field.getType(), value));
                    }
                }
            } else if ("examplegroup".equalsIgnoreCase(localName)) {
                // Unlike the other groups, no item list is created here.
                eGroup = new ExampleGroup();
                Field[] fields = eGroup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    String key = field.getName();
                    String keylc = key.toLowerCase();
                    String value = attributes.getValue(keylc);
                    if (!TextUtils.isEmpty(value)) {
                        ReflectUtils.setProperties(eGroup, key, swapType(field.getType(), value));
                    }
                }
            } else if ("item".equalsIgnoreCase(localName)) {
                // currentTag holds the last non-item start tag. Items are collected only while it
                // names one of the four list groups, so an item directly under collectiontable is
                // ignored.
                if ("basicgroup".equalsIgnoreCase(currentTag)) {
                    BasicItem bItem = new BasicItem();
                    Field[] fields = bItem.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        String key = field.getName();
                        String keylc = key.toLowerCase();
                        String value = attributes.getValue(keylc);
                        if (!TextUtils.isEmpty(value)) {
                            ReflectUtils.setProperties(bItem, key, swapType(field.getType(), value));
                        }
                    }
                    // The item is added only after all its fields are set, so an item whose
                    // conversion throws never reaches the list.
                    bItems.add(bItem);
                } else if ("photogroup".equalsIgnoreCase(currentTag)) {
                    PhotoItem pItem = new PhotoItem();
                    Field[] fields = pItem.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        String key = field.getName();
                        String keylc = key.toLowerCase();
                        String value = attributes.getValue(keylc);
                        if (!TextUtils.isEmpty(value)) {
                            ReflectUtils.setProperties(pItem, key, swapType(field.getType(), value));
                        }
                    }
                    pItems.add(pItem);
                } else if ("gpsgroup".equalsIgnoreCase(currentTag)) {
                    GpsItem gItem = new GpsItem();
                    Field[] fields = gItem.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        String key = field.getName();
                        String keylc = key.toLowerCase();
                        String value = attributes.getValue(keylc);
                        if (!TextUtils.isEmpty(value)) {
                            ReflectUtils.setProperties(gItem, key, swapType(field.getType(), value));
                        }
                    }
                    gItems.add(gItem);
                } else if ("btngroup".equalsIgnoreCase(currentTag)) {
                    BtnItem btnItem = new BtnItem();
                    Field[] fields = btnItem.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        String key = field.getName();
                        String keylc = key.toLowerCase();
                        String value = attributes.getValue(keylc);
                        if (!TextUtils.isEmpty(value)) {
                            ReflectUtils.setProperties(btnItem, key, swapType(field.getType(), value));
                        }
                    }
                    btnItems.add(btnItem);
                }
                // item 不改变 currentTag，保持所在 group 的标签
                return;
            }
            // Every other start tag becomes the current tag, unknown tags included. A non-item tag
            // nested inside a group therefore hides the group name, and items after it are
            // skipped.
            currentTag = localName;
        } catch (Exception e) {
            // For non-item tags the current tag is updated even on failure, so item routing
            // continues as if the tag had parsed. The remaining attributes of the failed element
            // are not read.
            if (!"item".equalsIgnoreCase(localName)) {
                currentTag = localName;
            }
            LogUtil.d(getClass().getSimpleName(), e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 元素解析结束
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Closing a group clears currentTag, so items that appear after it and before the next
        // group tag are ignored.
        if ("basicgroup".equalsIgnoreCase(localName)) {
            basicGroup.setbItems(bItems);
            cTable.setBasicGroup(basicGroup);
            bItems = null;
            currentTag = null;
        } else if ("photogroup".equalsIgnoreCase(localName)) {
            photoGroup.setpItems(pItems);
            cTable.setPhotoGroup(photoGroup);
            pItems = null;
            currentTag = null;
        } else if ("gpsgroup".equalsIgnoreCase(localName)) {
            gpsGroup.setGpsList(gItems);
            cTable.setGpsGroup(gpsGroup);
            gItems = null;
            currentTag = null;
        } else if ("btngroup".equalsIgnoreCase(localName)) {
            btnGroup.setBtnItems(btnItems);
            cTable.setBtnGroup(btnGroup);
            btnItems = null;
            currentTag = null;
        } else if ("examplegroup".equalsIgnoreCase(localName)) {
            // There is no item list to attach for this group.
            cTable.seteGroup(eGroup);
            currentTag = null;
        }
    }

    /**
     * Converts an attribute string to a field's type by comparing class names. int is parsed with
     * Integer.parseInt, and Boolean or boolean with Boolean.valueOf; other types get the value
     * unchanged. For example, (int, "3") gives 3, (boolean, "TRUE") gives true and (Boolean,
     * "yes") gives false. A non-numeric int value throws NumberFormatException, which startElement
     * catches.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object swapType(Class clz, Object value) {
        Object result = value;
        if (int.class.getName().equals(clz.getName())) {
            result = Integer.parseInt(String.valueOf(value));
        } else if (float.class.getName().equals(clz.getName())) {

        } else if (Boolean.class.getName().equals(clz.getName()) || boolean.class.getName().equals(clz.getName())) {
            result = Boolean.valueOf((String) value);
        }
        return result;
    }
}
