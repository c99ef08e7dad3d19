/*
 * Part of the host (Robolectric) for runs and tests of the app: the phone's SAXParserFactory
 * reports element local names (its Expat reader processes namespaces unless told not to), which
 * the app's form and query parsers match; the JDK's default factory does not. This factory is
 * the JDK's with namespace processing on. Used by setting the system property
 * javax.xml.parsers.SAXParserFactory to start.PhoneSaxParserFactory.
 */
package start;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Unlike a standard factory, setNamespaceAware and setValidating here only set flags of the base
 * class, which newSAXParser never reads, so every parser it makes processes namespaces.
 */
public class PhoneSaxParserFactory extends SAXParserFactory
{
    private final SAXParserFactory m_cJdk = SAXParserFactory.newDefaultInstance();

    public PhoneSaxParserFactory()
    {
        m_cJdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
    {
        return m_cJdk.newSAXParser();
    }

    @Override
    public void setFeature(String sName, boolean bValue)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        m_cJdk.setFeature(sName, bValue);
    }

    @Override
    public boolean getFeature(String sName)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
    {
        return m_cJdk.getFeature(sName);
    }
}
