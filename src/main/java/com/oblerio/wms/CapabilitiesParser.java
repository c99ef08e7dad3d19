/*
 * Acts as a SAX handler that walks a capabilities XML document with an integer state machine. It
 * records the onlineResource of Capability/Request/Map/HTTP/Get and one WmsLayerInfo per Layer
 * found directly inside the outer Layer, all in serverInfo. startElement moves the state deeper
 * only when a tag appears in the expected state, and endElement moves it back and commits the
 * collected text. The same numbers are reused in the request branch and the layer branch, so a
 * value's meaning depends on which subtree is open. Style moves the state to 6 so that a Name or
 * Title inside it matches nothing; its end tag returns the state to 3.
 */
package com.oblerio.wms;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * 服务器地址解析对象
 *
 */
public class CapabilitiesParser implements ContentHandler {

	/**
	 * Overwritten at every start and end tag and only compared against tag names,
	 * case-insensitively.
	 */
	String currentElement;// 保存当前节点的名称

	WmsLayerInfo currentLayer = null;// 当前地图图层
	WmsServerInfo serverInfo = new WmsServerInfo();// 当前服务器

	/**
	 * 0 outside Capability. Request branch: 1 Capability, 2 Request, 3 Map, 4 HTTP, 5 Get. Layer
	 * branch: 2 outer Layer, 3 inner Layer, 4 Name, Title or LatLonBoundingBox, 6 Style.
	 */
	int state;// 当前状态
	// 定义节点名称
	static String TAG_LAYER = "Layer";// 图层
	static String TAG_GET = "Get";// get节点
	static String TAG_FORMAT = "Format";// 格式
	static String TAG_TITLE = "Title";// 标题
	static String TAG_NAME = "Name";// 名称
	static String TAG_LATLON_BOX="LatLonBoundingBox";// 经纬度范围节点

	// 定义节点包含的文本
	private String text = "";

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		currentElement = localName;
		text = "";
		// A Capability tag resets the state to 1 from any state.
		if (currentElement.compareToIgnoreCase("Capability") == 0) {// 创建Capability时，进入下一个状态
			state = 1;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Request") == 0 && 1 == state) {// 创建Request时，进入下一个状态
			state = 2;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Map") == 0 && 2 == state) { // 创建Map时，进入下一个状态
			state = 3;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("HTTP") == 0 && 3 == state) {// 创建HTTP时，进入下一个状态
			state = 4;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Get") == 0 && 4 == state) {// 创建Get时，进入下一个状态
			// Stores the attribute's value, which is null if the attribute is absent.
			serverInfo.SetWMSServerIp(atts.getValue("onlineResource"));
			state = 5;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Layer") == 0 && 1 == state) {// 创建图层节点时，进入下一个状态
			state = 2;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Layer") == 0 && 2 == state) {// 创建图层节点时，进入下一个状态
			currentLayer = new WmsLayerInfo();
			String bQueryble=atts.getValue("queryable");
			// Boolean.parseBoolean is true only for "true", ignoring case. A missing attribute
			// gives null, which parses as false.
			currentLayer.queryable = Boolean.parseBoolean(bQueryble);
			state = 3;// 定义当前状态
		}else if(currentElement.compareToIgnoreCase("Name") == 0 && 3 == state){
			state = 4;// 定义当前状态
		}else if(currentElement.compareToIgnoreCase("Title") == 0 && 3 == state){
			state = 4;// 定义当前状态
		}else if(currentElement.compareToIgnoreCase("LatLonBoundingBox") == 0 && 3 == state){
			// 读取范围属性，但不设置到图层
			atts.getValue("minx");
			atts.getValue("miny");
			atts.getValue("maxy");
			state=4;
		}else if(currentElement.compareToIgnoreCase("Style") == 0 && 3 == state){
			// Style 内的 Name 和 Title 不属于图层
			state = 6;// 定义当前状态
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		currentElement = localName;
		if (currentElement.compareToIgnoreCase("Get") == 0 && 5 == state) {// 结束Get时，返回上一个状态
			state = 4;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("HTTP") == 0 && 4 == state) {// 结束HTTP时，返回上一个状态
			state = 3;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Map") == 0 && 3 == state) {// 结束Map时，返回上一个状态
			state = 2;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Request") == 0 && 2 == state) {// 结束Request时，返回上一个状态
			state = 1;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Capability") == 0 && 1 == state) {// 结束Capability时，返回上一个状态
			state = 0;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("LatLonBoundingBox") == 0 && 4 == state) {// 结束LatLonBoundingBox时，返回上一个状态
			state = 3;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Title") == 0 && 4 == state) {// 结束地图标题时，返回上一个状态
			// Saves the title text gathered since the Title start tag into the open layer.
			currentLayer.m_strlayerTitle=text;
			state = 3;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Name") == 0 && 4 == state) {// 结束地图名称时，返回上一个状态
			currentLayer.m_strlayerName=text;
			state = 3;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Layer") == 0 && 3 == state) {// 结束图层时，保存图层并返回上一个状态
			// Commits the finished layer and drops the reference, so the next inner Layer starts a
			// fresh object.
			serverInfo.AddMapLayer(currentLayer);
			currentLayer = null;
			state = 2;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Layer") == 0 && 2 == state) {// 结束图层时，返回上一个状态
			state = 1;// 定义当前状态
		}else if (currentElement.compareToIgnoreCase("Style") == 0 && 6 == state) {// 结束Style时，返回上一个状态
			state = 3;// 定义当前状态
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 主要用于获取节点的值。
		String s = new String(ch, start, length);
		// A chunk is dropped whenever its first character is a newline. For example, "\n  Roads"
		// adds nothing, while "Roads" or "  Roads" is appended as it is.
		if (length > 0 && ch[start] != '\n' && !s.equals("\n")) // 跳过换行符
		{
			text += s;
		}
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}

}
