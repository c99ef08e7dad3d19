/*
 * Runs WebServiceUtils against a JDK HttpServer on an ephemeral loopback port. The server records
 * each request body and SOAPAction header and answers with the current replyBody and status. Each
 * test sets those fields before calling, then checks both what was sent and how the reply became a
 * SoapObject or a string. The fields are volatile because the handler writes them on a server
 * thread and the test thread reads them afterwards.
 */
package welnonor.com.gktapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilsTest {
    private static final String NS = "http://tempuri.org/";
    private HttpServer server;
    private String url;
    private volatile String request, soapAction;
    private volatile String replyBody;
    /**
     * Defaults to 200; only the fault test sets 500 before its call.
     */
    private volatile int status = 200;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the whole request before replying and declares exactly out.length bytes. replyBody
        // must be set before any call, or getBytes inside the handler throws.
        server.createContext("/ws.asmx", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            request = buf.toString("UTF-8");
            soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
            byte[] out = replyBody.getBytes("UTF-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Port 0 at creation let the system pick a free port, which is read back here to build the
        // endpoint.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws.asmx";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Wraps a response element in a SOAP 1.1 Envelope and Body, so each test writes only the
     * element itself.
     */
    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    /**
     * Gives every call a new instance in .NET mode. The SOAPAction and request-layout assertions
     * below are made in this mode.
     */
    private WebServiceUtils dotNet() {
        WebServiceUtils ws = new WebServiceUtils();
        ws.setIsDotNet(true);
        return ws;
    }

    @Test
    public void dotNetCallSendsParamsAndReadsResultAndOutParams() {
        replyBody = envelope("<LoginResponse xmlns=\"" + NS + "\"><LoginResult>0</LoginResult>"
                + "<sToken>T&amp;1</sToken></LoginResponse>");
        // A LinkedHashMap keeps insertion order, which the request assertion relies on: sUser must
        // come before sPass.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sUser", "张三");
        // The '<' checks that the request escapes parameter values, expected as &lt;.
        params.put("sPass", "a<b");

        SoapObject obj = dotNet().GetObject(url, NS, "Login", params);

        // Both LoginResult and the out-parameter sToken become properties, in reply order, and
        // &amp; in the reply is decoded to '&'.
        assertEquals(2, obj.getPropertyCount());
        assertEquals("0", obj.getProperty(0).toString());
        assertEquals("T&1", obj.getProperty(1).toString());
        assertEquals("\"" + NS + "Login\"", soapAction);
        assertTrue(request, request.contains("<Login xmlns=\"" + NS + "\"><sUser>张三</sUser><sPass>a&lt;b</sPass></Login>"));
    }

    @Test
    public void arrayResultIsUnwrappedAndGetStringReadsSingleResult() {
        replyBody = envelope("<CheckStokenResponse xmlns=\"" + NS + "\"><CheckStokenResult>"
                + "<string>2</string><string>token invalid</string></CheckStokenResult></CheckStokenResponse>");
        SoapObject obj = dotNet().GetObject(url, NS, "CheckStoken", new LinkedHashMap<>());
        // The string elements inside CheckStokenResult become the object's own properties, so
        // index 1 is the second string.
        assertEquals(2, obj.getPropertyCount());
        assertEquals("token invalid", obj.getProperty(1).toString());

        replyBody = envelope("<GetImageUrlResponse xmlns=\"" + NS + "\"><GetImageUrlResult>http://h/img</GetImageUrlResult>"
                + "</GetImageUrlResponse>");
        // GetString yields the text of a single-value result element.
        assertEquals("http://h/img", dotNet().GetString(url, NS, "GetImageUrl", new LinkedHashMap<>()));
    }

    @Test
    public void faultOrUnreachableServerGivesNull() {
        status = 500;
        replyBody = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>boom</faultstring></soap:Fault>");
        // A 500 reply carrying a SOAP Fault yields null rather than an exception.
        assertNull(dotNet().GetObject(url, NS, "Login", new LinkedHashMap<>()));
        server.stop(0);
        // The server was stopped just before this call, so the connection fails, and that case
        // yields null too.
        assertNull(dotNet().GetObject(url, NS, "Login", new LinkedHashMap<>()));
    }
}
