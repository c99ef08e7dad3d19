/*
 * Turns collection-table XML into a CollectionTable, taking every value from element attributes
 * and ignoring text content. startDocument creates the table. Each group start element creates its
 * group and a fresh item list and records its name in currentTag. Each item element is routed into
 * the list named by currentTag. Each group end element hands the list to the group, puts the group
 * on the table and clears currentTag. Read the result with getcTable after parsing.
 */
package welnonor.com.gktapp.caiji;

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

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyDefaultHandle extends DefaultHandler {
	private CollectionTable cTable;
	private BasicGroup basicGroup;
	private PhotoGroup photoGroup;
	private GpsGroup gpsGroup;
	private BtnGroup btnGroup;
	private ExampleGroup eGroup;
	private ArrayList<BasicItem> bItems;
	private ArrayList<PhotoItem> pItems;
	private ArrayList<GpsItem> gItems;
	private ArrayList<BtnItem> btnItems;
	/**
	 * Name of the open group that receives items; it is null between groups.
	 */
	private String currentTag = null;

	public CollectionTable getcTable() {
		return cTable;
	}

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
		// A new table is created for each parse, and getcTable returns null before any parse has
		// run.
		cTable = new CollectionTable();
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text content is passed to the base class only, so it never reaches the table.
		super.characters(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException, NumberFormatException {
		// Matching is done on localName, which a SAX parser fills only when it is namespace aware;
		// otherwise localName is empty and no element matches.
		if ("collectiontable".equalsIgnoreCase(localName)) {
			// A missing attribute arrives as null and is stored as null.
			cTable.setTabletype(attributes.getValue("tabletype"));
			cTable.setServertbl(attributes.getValue("servertbl"));
			cTable.setSubmitType(attributes.getValue("submittype"));
			cTable.setStepName(attributes.getValue("stepname"));
			cTable.setServerFunc(attributes.getValue("serverfunc"));
			currentTag = localName;
		} else if ("basicgroup".equalsIgnoreCase(localName)) {
			basicGroup = new BasicGroup();
			bItems = new ArrayList<BasicItem>();
			basicGroup.setShrink(attributes.getValue("shrink"));
			// parseBoolean gives true only for "true" in any letter case; an absent or different
			// value gives false.
			basicGroup.setLocalDatas(Boolean.parseBoolean(attributes
					.getValue("localdatas")));
			basicGroup.setAutoGPS(Boolean.parseBoolean(attributes
					.getValue("autogps")));
			basicGroup.setAutoSubmitTime(attributes.getValue("autosubmittime"));
			basicGroup.setSubmitIds(attributes.getValue("submitids"));
			basicGroup.setBussinessType(attributes.getValue("bussinesstype"));
			basicGroup.setObjectPos(attributes.getValue("objectpos"));
			basicGroup.setSecSubMethod(attributes.getValue("secsubmethod"));
			currentTag = localName;
		} else if ("photogroup".equalsIgnoreCase(localName)) {
			photoGroup = new PhotoGroup();
			pItems = new ArrayList<PhotoItem>();
			photoGroup.setNeedCount(attributes.getValue("needcount"));
			photoGroup.setMostCount(attributes.getValue("mostcount"));
			photoGroup.setPrefixFormat(attributes.getValue("prefixformat"));
			photoGroup.setSavepath(attributes.getValue("savepath"));
			photoGroup.setServertbl(attributes.getValue("servertbl"));
			photoGroup.setServerTag(attributes.getValue("servertag"));
			photoGroup.setShowName(attributes.getValue("showname"));
			photoGroup.setRuleList(Boolean.parseBoolean(attributes
					.getValue("rulelist")));
			currentTag = localName;
		} else if ("gpsgroup".equalsIgnoreCase(localName)) {
			gpsGroup = new GpsGroup();
			gItems = new ArrayList<GpsItem>();
			gpsGroup.setNeedCount(attributes.getValue("needcount"));
			gpsGroup.setMostCount(attributes.getValue("mostcount"));
			gpsGroup.setPrefixFormat(attributes.getValue("prefixformat"));
			gpsGroup.setRulelist(Boolean.parseBoolean(attributes
					.getValue("rulelist")));
			currentTag = localName;
		} else if ("btngroup".equalsIgnoreCase(localName)) {
			btnGroup = new BtnGroup();
			btnItems = new ArrayList<BtnItem>();
			btnGroup.setCount(attributes.getValue("count"));
			// parseInt throws NumberFormatException when rowlimitcount is absent or not an
			// integer, which aborts the parse.
			btnGroup.setRowlimitcount(Integer.parseInt(attributes.getValue("rowlimitcount")));
			currentTag = localName;
		} else if ("examplegroup".equalsIgnoreCase(localName)) {
			// examplegroup does not set currentTag, so items inside it go to whichever group
			// currentTag still names, or are dropped.
			eGroup = new ExampleGroup();
			eGroup.setShowName(attributes.getValue("showname"));
			eGroup.setSource(attributes.getValue("source"));
		} else if ("item".equalsIgnoreCase(localName)) {
			// Items placed directly under collectiontable, or read while currentTag is null, match
			// no branch and are dropped. The same happens to items of an outer group that follow
			// the end of a group nested inside it.
			if ("basicgroup".equalsIgnoreCase(currentTag)) {
				BasicItem bItem = new BasicItem();
				bItem.setShowName(attributes.getValue("showname"));
				bItem.setInputType(attributes.getValue("inputtype"));
				bItem.setHint(attributes.getValue("hint"));
				bItem.setAutofill(attributes.getValue("autofill"));
				bItem.setContent(attributes.getValue("content"));
				bItem.setOnClick(attributes.getValue("onclick"));
				bItem.setOnClickLogo(attributes.getValue("onclicklogo"));
				bItem.setSubmitName(attributes.getValue("submitname"));
				bItem.setParams(attributes.getValue("params"));
				bItem.setValue(attributes.getValue("value"));
				bItem.setFormat(attributes.getValue("format"));
				bItem.setIsnessesary(Boolean.parseBoolean(attributes.getValue("isnessesary")));
				bItems.add(bItem);
			} else if ("photogroup".equalsIgnoreCase(currentTag)) {
				PhotoItem pItem = new PhotoItem();
				// The showname attribute becomes the file name, and every listed photo is marked
				// compulsory.
				pItem.setFileName(attributes.getValue("showname"));
				pItem.setCompulsory(true);
				pItems.add(pItem);
			} else if ("gpsgroup".equalsIgnoreCase(currentTag)) {
				GpsItem gItem = new GpsItem();
				gItem.setShowName(attributes.getValue("showname"));
				gItems.add(gItem);
			} else if ("btngroup".equalsIgnoreCase(currentTag)) {
				BtnItem btnItem = new BtnItem();
				btnItem.setShowName(attributes.getValue("showname"));
				btnItem.setCallType(attributes.getValue("calltype"));
				btnItem.setParams(attributes.getValue("params"));
				btnItem.setLocaltion(attributes.getValue("localtion"));
				btnItem.setListShow(attributes.getValue("listshow"));
				btnItem.setDrawableleft(attributes.getValue("drawableleft"));
				btnItems.add(btnItem);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A second group of the same kind replaces the first on the table.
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
			// The example group has no item list to attach.
			cTable.seteGroup(eGroup);
			currentTag = null;
		}
	}

}
