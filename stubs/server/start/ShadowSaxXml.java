/*
 * Part of the host (Robolectric) for runs and tests of the app: android.util.Xml.parse hands SAX
 * parsing to the phone's native Expat parser, which Robolectric does not have; this shadow parses
 * with the JDK's SAX parser instead (bpower.xml, ledger XML). Used with @Config(shadows=...).
 */
package start;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowSaxXml
{
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException
    {
        try
        {
            // Android's Xml.parse runs its native Expat reader; here SAXParserFactory.newInstance
            // picks the parser, with namespaces on, and a configuration failure comes back as a
            // SAXException.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            InputSource source = new InputSource(in);
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
    }
}
