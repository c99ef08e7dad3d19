/*
 * Sends one SOAP call and turns the reply into a SoapObject tree: GetObject hands the arguments to
 * post, which builds the envelope, posts it and returns the reply text, then passes that text to
 * parseReply, which walks the DOM through firstChild and nextSibling. GetString is a thin layer
 * over GetObject. The three flags are instance state read on every call, so set them before
 * calling. Every exception along the way ends in GetObject, which turns it into a null result.
 */
package welnonor.com.gktapp.lib;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Calls a SOAP 1.1 web service over HttpURLConnection; it stands in for the ksoap2 transport
 * that the app used (ksoap2 is not served here; org.ksoap2.serialization.SoapObject is a small
 * replacement).
 * <p>
 * The request is the method element in the service namespace with one child per parameter.
 * For .NET services (setIsDotNet) the children take the method's namespace and SOAPAction is
 * namespace + method; otherwise they are unqualified and SOAPAction is empty.
 * <p>
 * GetObject returns the reply's response element (e.g. LoginResponse) with its child elements
 * as properties, e.g. [LoginResult, sToken] for a .NET method with out parameters. When the
 * response holds only one child and that child holds elements (an array result such as
 * ArrayOfString), that child is returned instead, so its items are the properties. A fault,
 * a failed request or an unreadable reply gives null.
 */
public class WebServiceUtils {
    private static final String TAG = "WebServiceUtils";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Used for both the connect and the read timeout, so a call can wait about 30 s for each.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * isDebug logs only failures; outLog logs every request and reply body.
     */
    private boolean isDebug;
    private boolean isDotNet;
    private boolean outLog;

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setIsDotNet(boolean isDotNet) {
        this.isDotNet = isDotNet;
    }

    public void setOutLog(boolean outLog) {
        this.outLog = outLog;
    }

    /**
     * IO errors, a missing error stream, unparsable XML, a missing Body and a SOAP fault all come
     * here as exceptions and yield null.
     */
    public SoapObject GetObject(String url, String nameSpace, String methodName, Map<String, String> params) {
        try {
            String reply = post(url, nameSpace, methodName, params);
            return parseReply(reply);
        } catch (Exception e) {
            if (isDebug)
                LogUtil.e(TAG, methodName + ": " + e);
            return null;
        }
    }

    /** The text of the reply's first property (the method's result), or null. */
    public String GetString(String url, String nameSpace, String methodName, Map<String, String> params) {
        SoapObject obj = GetObject(url, nameSpace, methodName, params);
        if (obj == null || obj.getPropertyCount() == 0)
            return null;
        // When the first property is itself a nested SoapObject, the text is whatever that
        // object's toString gives.
        return obj.getProperty(0).toString();
    }

    private String post(String url, String nameSpace, String methodName, Map<String, String> params)
            throws IOException {
        // Only parameter values and the namespace go through escape; the method and parameter
        // names are written as given, so they must already be valid XML names.
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS).append("\">")
                .append("<soap:Body>");
        // In the .NET form the method element declares a default namespace, so the parameter
        // children inherit it; the n0 prefix in the other form qualifies only the method element.
        if (isDotNet)
            body.append('<').append(methodName).append(" xmlns=\"").append(escape(nameSpace)).append("\">");
        else
            body.append("<n0:").append(methodName).append(" xmlns:n0=\"").append(escape(nameSpace)).append("\">");
        // A null map gives a method element with no children; child order follows the map's
        // iteration order.
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet())
                body.append('<').append(p.getKey()).append('>')
                        .append(escape(p.getValue()))
                        .append("</").append(p.getKey()).append('>');
        }
        body.append(isDotNet ? "</" + methodName + ">" : "</n0:" + methodName + ">")
                .append("</soap:Body></soap:Envelope>");
        if (outLog)
            LogUtil.d(TAG, "request " + url + ": " + body);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", isDotNet ? "\"" + nameSpace + methodName + "\"" : "\"\"");
            byte[] data = body.toString().getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count; a Chinese character
            // adds 3 bytes.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // A SOAP fault comes with status 500 and its envelope in the error stream.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream can return null when an error status has no body; the status code
            // then becomes the exception text.
            if (in == null)
                throw new IOException("HTTP " + conn.getResponseCode());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0)
                    buf.write(b, 0, n);
            } finally {
                in.close();
            }
            String reply = buf.toString("UTF-8");
            if (outLog)
                LogUtil.d(TAG, "reply: " + reply);
            return reply;
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            conn.disconnect();
        }
    }

    /**
     * Namespace awareness is needed for getLocalName, which the Body and Fault checks rely on.
     * Scanning the envelope's element children for Body skips a soap:Header that comes before it.
     */
    private static SoapObject parseReply(String reply) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply.getBytes("UTF-8")));
        Element body = firstChild(doc.getDocumentElement());
        while (body != null && !"Body".equals(body.getLocalName()))
            body = nextSibling(body);
        Element response = body == null ? null : firstChild(body);
        if (response == null)
            throw new IOException("no SOAP body in reply");
        // getTextContent joins all the fault's text, such as faultcode and faultstring, without
        // separators.
        if ("Fault".equals(response.getLocalName()))
            throw new IOException("SOAP fault: " + response.getTextContent());
        SoapObject obj = toSoapObject(response);
        Element only = firstChild(response);
        // Example:
        // <GetListResponse><GetListResult><string>a</string><string>b</string></GetListResult></GetListResponse>
        // returns GetListResult with two properties named string. A lone child holding only text,
        // such as <LoginResult>1</LoginResult>, leaves the response itself as the result.
        if (only != null && nextSibling(only) == null && firstChild(only) != null)
            return toSoapObject(only);
        return obj;
    }

    /**
     * Recursive: a child with element children becomes a nested SoapObject, and a leaf becomes its
     * text. Attributes, and any text lying beside child elements, are not copied.
     */
    private static SoapObject toSoapObject(Element e) {
        SoapObject obj = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Element c = firstChild(e); c != null; c = nextSibling(c))
            obj.addProperty(c.getLocalName(), firstChild(c) != null ? toSoapObject(c) : c.getTextContent());
        return obj;
    }

    /**
     * Skips text, whitespace and comment nodes, so pretty-printed replies parse the same as
     * compact ones.
     */
    private static Element firstChild(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.ELEMENT_NODE)
                return (Element) c;
        return null;
    }

    private static Element nextSibling(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.ELEMENT_NODE)
                return (Element) c;
        return null;
    }

    /**
     * & is replaced first so the entities added after it are not escaped again, e.g. a<b&c becomes
     * a&lt;b&amp;c; null is sent as an empty element.
     */
    private static String escape(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
