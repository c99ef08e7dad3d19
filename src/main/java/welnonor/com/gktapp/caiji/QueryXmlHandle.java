/*
 * Collects the text of a fixed set of elements from a configuration XML into a Properties object
 * during a SAX parse. startDocument creates a fresh Properties and buffer, characters accumulates
 * text, startElement clears it, and endElement stores the trimmed text under the matching constant
 * key. getXmlConfig returns null until a parse starts and holds the result afterwards.
 */
package welnonor.com.gktapp.caiji;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QueryXmlHandle extends DefaultHandler {
    public static final String TITLE = "title";
    public static final String TABLE = "table";
    public static final String SQL = "sql";
    public static final String XMLCONFIG = "处理环节xml";
    public static final String XMLFUJIN = "附近案件xml";
    public static final String TYPE = "type";
    public static final String CHECKREPEAT = "checkrepeat";
    /**
     * Holds the text gathered since the most recent element start; characters may arrive in
     * several chunks, so each chunk is appended rather than replacing the buffer.
     */
    private StringBuffer buffer;

    private Properties xmlConfig;

    /**
     * The parse callbacks never touch this; only the setter changes it.
     */
    private String currentTag = null;

    public String getCurrentTag() {
        return currentTag;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    public Properties getXmlConfig() {
        return xmlConfig;
    }

    @Override
    public void startDocument() throws SAXException {
        // A new Properties is created per document, so a reused handler keeps no keys from an
        // earlier parse.
        xmlConfig = new Properties();
        buffer = new StringBuffer();
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        this.buffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        buffer.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The buffer is also cleared at each element start, so text from unrecognized elements
        // does not become part of the next recognized value.
        String value = buffer.toString().trim();
        if (value == null) {
            value = "";
        }
        // Element names match case-insensitively, but values are stored under the constant
        // spelling, so <Title> and <title> both set "title". A repeated element overwrites the
        // earlier value, and unlisted elements are ignored.
        if (TITLE.equalsIgnoreCase(localName)) {
            xmlConfig.setProperty(TITLE, value);
            buffer.setLength(0);
        } else if (TABLE.equalsIgnoreCase(localName)) {
            xmlConfig.setProperty(TABLE, value);
            buffer.setLength(0);
        } else if (SQL.equalsIgnoreCase(localName)) {
            xmlConfig.setProperty(SQL, value);
            buffer.setLength(0);
        } else if (XMLCONFIG.equalsIgnoreCase(localName)) {
            xmlConfig.setProperty(XMLCONFIG, value);
            buffer.setLength(0);
        } else if (TYPE.equalsIgnoreCase(localName)) {
            xmlConfig.setProperty(TYPE, value);
            buffer.setLength(0);
        } else if (CHECKREPEAT.equalsIgnoreCase(localName)) {
            xmlConfig.setProperty(CHECKREPEAT, value);
            buffer.setLength(0);
        } else if (XMLFUJIN.equalsIgnoreCase(localName)) {
            xmlConfig.setProperty(XMLFUJIN, value);
            buffer.setLength(0);
        }
    }
}
