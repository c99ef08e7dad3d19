/*
 * Parses a data-entry XML description into a CollectionTable with a SAX parser and
 * MyDefaultHandle. The handler builds the table as the parser streams events, and the table is
 * read back once parsing is done.
 */
package welnonor.com.gktapp.common.collection.handler;

import welnonor.com.gktapp.common.collection.MyDefaultHandle;
import welnonor.com.gktapp.common.collection.bean.CollectionTable;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class CaiJiHandler {

	/**
	 * @Title: iniXml2Object
	 * @Description:用xml的DefaultHandler解析初始化数据
	 * @param is xml输入流，解析后关闭
	 * @return 解析得到的表实体
	 */
	public static CollectionTable iniXml2Object(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		// 构造解析器
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true); // MyDefaultHandle matches tags by localName
		// 禁止解析外部实体
		try {
			// Features are set on the factory before newSAXParser, so the parser it creates
			// inherits them; a parser that does not recognise a feature throws a SAXException
			// subclass, which is caught so parsing still goes ahead.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持该特性时按默认配置继续
		}
		SAXParser saxParser = spf.newSAXParser();
		// 实例化自定义的Handler
		MyDefaultHandle myDefaultHandle = new MyDefaultHandle();
		// 解析
		saxParser.parse(is, myDefaultHandle);
		// The stream is closed only when parse returns normally; if parse throws, the exception
		// propagates to the caller with the stream still open.
		is.close();
		return myDefaultHandle.getcTable();

	}

}
