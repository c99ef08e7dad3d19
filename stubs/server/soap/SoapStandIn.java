/*
 * Stand-in for the event web services the app calls over SOAP 1.1 (the .NET service named by
 * assets/params.json, webServiceFinalURL, and the fire-safety service named by the string
 * fire_accept_url), which cannot be had here. It answers on loopback with com.sun.net.httpserver
 * and keeps its data in the BPower stand-in's H2 tables (事件, 附件, 事件附件, 事件流转, 巡查记录, 用户),
 * so the app's event queries see what was reported. Replies carry the properties the app reads:
 * [0] result code (0 ok, 1 parameter error, 2 token invalid, 3 business failure), then message,
 * token or event number. GET whereis.ashx?lng=&lat= answers the grid (网格) holding the point; GET files/<name>
 * the bytes of the event's file (附件.数据) of that name, at the address GetImageUrl gives and 附件.存放位置 keeps.
 * Start: java soap.SoapStandIn <port> [dataDir]  (dataDir holds schema.sql and seed.sql).
 */
package soap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public final class SoapStandIn implements Closeable
{
    private final HttpServer m_cServer;
    private final Connection m_cDB;
    /** token → 用户编号 of the logins made since start */
    private final Map<String, String> m_cTokens = new ConcurrentHashMap<String, String>();
    /** order (chat and messages): UploadMess, RenWuZhiLing, QianShouMess and GET /messagefiles/ */
    private final MessageMethods m_cMessages;

    /** Serves the methods over the given database, which holds the BPower stand-in's tables. */
    public SoapStandIn(int nPort, Connection cDB) throws IOException
    {
        m_cDB = cDB;
        m_cServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 20);
        m_cServer.createContext("/", this::handle);
        m_cServer.createContext("/whereis.ashx", this::whereis);
        m_cServer.createContext("/files/", this::file);
        // ===== order (chat and messages) =====
        m_cMessages = new MessageMethods(cDB, Files.createTempDirectory("messagefiles").toFile(),
                "http://127.0.0.1:" + m_cServer.getAddress().getPort() + "/messagefiles/");
        m_cServer.createContext("/messagefiles/", m_cMessages::serveFile);
        // ===== end order =====
        m_cServer.start();
    }

    /** Serves the methods over a fresh in-memory database built from dataDir's schema.sql and seed.sql. */
    public static SoapStandIn open(int nPort, File cDataDir) throws IOException, SQLException
    {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:soap" + System.nanoTime()
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", "sa", "");
        try (Statement st = c.createStatement())
        {
            for (String sFile : new String[] { "schema.sql", "seed.sql" })
                st.execute(new String(Files.readAllBytes(new File(cDataDir, sFile).toPath()), StandardCharsets.UTF_8));
        }
        return new SoapStandIn(nPort, c);
    }

    public Connection getDB()
    {
        return m_cDB;
    }

    @Override
    public void close()
    {
        m_cServer.stop(0);
    }

    public static void main(String[] args) throws Exception
    {
        open(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/bpower"));
        System.out.println("SOAP stand-in on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange x) throws IOException
    {
        String sReply;
        int nStatus = 200;
        try
        {
            Document doc = parse(x.getRequestBody().readAllBytes());
            Element cBody = child(doc.getDocumentElement(), "Body");
            Element cCall = firstElement(cBody);
            Map<String, String> p = new LinkedHashMap<String, String>();
            for (Node n = cCall.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    p.put(n.getLocalName(), n.getTextContent());
            String sMethod = cCall.getLocalName();
            sReply = envelope(sMethod, cCall.getNamespaceURI(), call(sMethod, p));
        }
        catch (Exception e)
        {
            nStatus = 500;
            sReply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e))
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        byte[] b = sReply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        x.sendResponseHeaders(nStatus, b.length);
        try (OutputStream out = x.getResponseBody())
        {
            out.write(b);
        }
    }

    /** GET whereis.ashx?lng=&lat=: {GRIDNAME, JDNAME, SQNAME} of the grid holding the point, {} if none. */
    private void whereis(HttpExchange x) throws IOException
    {
        Map<String, String> q = new LinkedHashMap<String, String>();
        for (String s : nz(x.getRequestURI().getQuery()).split("&"))
            if (s.indexOf('=') > 0)
                q.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        JSONObject cGrid = new JSONObject();
        try (PreparedStatement ps = m_cDB.prepareStatement("select 网格名称, 街道, 社区 from 网格 where ? between 最小经度 and 最大经度"
                + " and ? between 最小纬度 and 最大纬度"))
        {
            ps.setDouble(1, Double.parseDouble(q.get("lng")));
            ps.setDouble(2, Double.parseDouble(q.get("lat")));
            try (ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                {
                    cGrid.put("GRIDNAME", rs.getString(1));
                    cGrid.put("JDNAME", rs.getString(2));
                    cGrid.put("SQNAME", rs.getString(3));
                }
            }
        }
        catch (SQLException | RuntimeException e)
        {
            x.sendResponseHeaders(400, -1);
            x.close();
            return;
        }
        byte[] b = cGrid.toJSONString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream out = x.getResponseBody())
        {
            out.write(b);
        }
    }

    /** GET files/<name>: the stored bytes of the latest file of that name, 404 if none. */
    private void file(HttpExchange x) throws IOException
    {
        byte[] b = null;
        try (PreparedStatement ps = m_cDB.prepareStatement("select 数据 from 附件 where 文件名=? order by 附件编号 desc"))
        {
            ps.setString(1, x.getRequestURI().getPath().substring("/files/".length()));
            try (ResultSet rs = ps.executeQuery())
            {
                b = rs.next() ? rs.getBytes(1) : null;
            }
        }
        catch (SQLException e)
        {
            // answered as missing
        }
        x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
        try (OutputStream out = x.getResponseBody())
        {
            if (b != null)
                out.write(b);
        }
    }

    /** The address of a file that GET files/<name> serves. */
    private String fileUrl(String sName)
    {
        return "http://127.0.0.1:" + m_cServer.getAddress().getPort() + "/files/" + nz(sName);
    }

    /** The reply's properties, in order, for one call. */
    private String[] call(String sMethod, Map<String, String> p) throws SQLException
    {
        switch (sMethod)
        {
        case "Login":
        {
            String sUser = scalar("select 用户编号 from 用户 where 登录名=? and 登录密码=?", p.get("sUser"), p.get("sPass"));
            if (sUser == null)
                return new String[] { "2", "用户名或密码错误" };
            String sToken = UUID.randomUUID().toString().replace("-", "");
            m_cTokens.put(sToken, sUser);
            return new String[] { "0", sToken };
        }
        case "CheckStoken":
            return m_cTokens.containsKey(nz(p.get("sToken"))) ? new String[] { "0", "" } : new String[] { "2", "令牌无效" };
        case "bindUser":
            // the login screen reads "1" bound, "2" no user with this name and phone number
            return new String[] { update("update 用户 set IMSI=? where 登录名=? and 手机号码=?", p.get("imsi"), p.get("userName"), p.get("userPhone")) > 0 ? "1" : "2" };
        case "EditPassword":
            if (!m_cTokens.containsKey(nz(p.get("sToken"))))
                return new String[] { "2", "令牌无效" };
            return update("update 用户 set 登录密码=? where 用户编号=? and 登录密码=?", p.get("newPassword"), p.get("userid"), p.get("oldPassword")) > 0
                    ? new String[] { "0", "密码修改成功" } : new String[] { "3", "原密码错误" };
        case "ReportEvent":
            if (!m_cTokens.containsKey(nz(p.get("sToken"))))
                return new String[] { "2", "", "令牌无效" };
            return new String[] { "0", report(JSON.parseArray(p.get("sParam")).getJSONObject(0)), "" };
        case "UpdateEvent":
        case "InteriorEventFlow":
        {
            if (!m_cTokens.containsKey(nz(p.get("sToken"))))
                return new String[] { "2", "令牌无效" };
            JSONObject cItem = JSON.parseArray(p.get("sParam")).getJSONObject(0);
            JSONObject f = cItem.getJSONObject("flowinst"), r = cItem.getJSONObject("flowrecord");
            if (r != null && r.containsKey("heshiren")) // a verification (核实): its result and the verifier make the step
                f.fluentPut("link", "核实").fluentPut("recuser", r.getString("heshiren")).fluentPut("recuid", r.getString("userid"))
                        .fluentPut("rectime", r.getString("rectime")).fluentPut("content", f.getString("reason"));
            else if (!f.containsKey("link") && f.containsKey("loudongbianhao")) // an update of the place and building (UpdateInfoActivity)
                return update("update 事件 set 描述=?, 地点=?, 内容=? where instid=?", f.getString("disc"), f.getString("place"), f.toJSONString(),
                        f.getString("instid")) > 0 ? new String[] { "0", "" } : new String[] { "3", "没有这个事件" };
            String[] cDone = step(f);
            if ("0".equals(cDone[0])) // the step's photos (a flow step of a listed event)
                attach(f.getIntValue("instid"), cItem.getJSONArray("att"), "byte", f.getString("link"));
            return cDone;
        }
        case "DingDianXunCha":
        case "ZTDingDianXunCha":
            if (!m_cTokens.containsKey(nz(p.get("sToken"))))
                return new String[] { "2", "令牌无效" };
            update("insert into 巡查记录 (类型, 内容) values (?, ?)", sMethod, p.get("sParam"));
            if ("DingDianXunCha".equals(sMethod))
                PatrolSoapMethods.checkIn(m_cDB, p.get("sParam"));
            return new String[] { "0", "" };
        case "getFireAcceptEvent":
        {
            JSONObject cTable = JSON.parseArray(p.get("arg0")).getJSONObject(0);
            JSONObject f = cTable.getJSONObject("firegispList");
            int nId = insertEvent(null, "消防安全", f.getString("sjlx"), f.getString("fsdz"), f.getString("sjms"), f.getString("bjr"), null, null,
                    f.getString("bjsj"), f.getDouble("gisp_x"), f.getDouble("gisp_y"), cTable.toJSONString());
            attach(nId, cTable.getJSONArray("att"), "url", "上报");
            return new String[] { "0" };
        }
        // ===== order (chat and messages): MessageMethods =====
        case "UploadMess":
        case "RenWuZhiLing":
        case "QianShouMess":
            if (!m_cTokens.containsKey(nz(p.get("sToken"))))
                return "UploadMess".equals(sMethod) ? new String[] { "2", "", "", "", "令牌无效" } : new String[] { "2", "令牌无效" };
            return m_cMessages.call(sMethod, p);
        // ===== end order =====
        case "GetImageUrl":
            return new String[] { fileUrl(p.get("name")) };
        default: // the patrol methods (PatrolSoapMethods)
            return PatrolSoapMethods.call(m_cDB, m_cTokens.containsKey(nz(p.get("sToken"))), sMethod, p);
        }
    }

    /** A new event from {"flowinst": {...}, "att": [{filename, kind, byte}]}; returns its number. */
    private String report(JSONObject cData) throws SQLException
    {
        JSONObject f = cData.getJSONObject("flowinst");
        int nId = insertEvent(f.getString("uuid"), f.getString("service"), scalar("select ABC类型 from 事项 where 事项编号=?", f.getString("eventcode")),
                f.getString("place"), f.getString("disc"),
                f.getString("user"), f.getString("createuid"), f.getString("createorgid"), f.getString("createtime"),
                f.getDouble("lgt"), f.getDouble("lat"), f.toJSONString());
        update("update 事件 set 网格=?, 计划编号=?, 事项编号=? where instid=?", f.getString("gridno"), f.getString("planid"), f.getString("eventcode"), nId);
        update("insert into 事件流转 (instid, 环节, 处理人, 处理人编号, 时间, 内容) values (?, '上报', ?, ?, ?, '')", nId, f.getString("user"),
                f.getString("createuid"), f.getString("createtime"));
        attach(nId, cData.getJSONArray("att"), "byte", "上报");
        return scalar("select 案件编号 from 事件 where instid=?", nId);
    }

    private int insertEvent(String sUuid, String sService, String sAbc, String sPlace, String sDesc, String sUser, String sUid,
            String sOrg, String sTime, Double dLng, Double dLat, String sContent) throws SQLException
    {
        String sTimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try (PreparedStatement ps = m_cDB.prepareStatement("insert into 事件 (uuid, 业务类型, ABC类型, 地点, 描述, 上报人, 上报人编号, 组织编号, 上报时间,"
                + " 经度, 纬度, 环节, 状态, 内容) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '上报', '待处理', ?)", Statement.RETURN_GENERATED_KEYS))
        {
            Object[] a = { sUuid, sService, sAbc, sPlace, sDesc, sUser, sUid, sOrg, sTime == null || sTime.isEmpty() ? sTimeNow : sTime,
                    dLng, dLat, sContent };
            for (int i = 0; i < a.length; i++)
                ps.setObject(i + 1, a[i]);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys())
            {
                rs.next();
                int nId = rs.getInt(1);
                update("update 事件 set 案件编号=? where instid=?", "SJ" + sTimeNow.substring(0, 10).replace("-", "") + String.format("%04d", nId), nId);
                return nId;
            }
        }
    }

    /** Files of the event, as 附件 rows (kept at the address files/<name>) joined to it through 事件附件 (of this step). */
    private void attach(int nId, JSONArray cAtt, String sDataKey, String sLink) throws SQLException
    {
        for (int i = 0; cAtt != null && i < cAtt.size(); i++)
        {
            JSONObject a = cAtt.getJSONObject(i);
            update("insert into 附件 (显示名, 文件名, 存放位置, 数据) values (?, ?, ?, ?)", a.getString("filename"), a.getString("filename"),
                    fileUrl(a.getString("filename")), Base64.getMimeDecoder().decode(nz(a.getString(sDataKey))));
            update("insert into 事件附件 (事件编号, 附件编号, 环节名称) values (?, (select max(附件编号) from 附件), ?)", nId, sLink);
        }
    }

    /** A step on an existing event (确认, 退回, 办结 …) from its flowinst. */
    private String[] step(JSONObject f) throws SQLException
    {
        String sLink = nz(f.getString("link"));
        int n = update("update 事件 set 环节=?, 状态=? where instid=?", sLink, "办结".equals(sLink) ? "已办结" : "处理中", f.getString("instid"));
        if (n == 0)
            return new String[] { "3", "没有这个事件" };
        update("insert into 事件流转 (instid, 环节, 处理人, 处理人编号, 时间, 内容) values (?, ?, ?, ?, ?, ?)", f.getString("instid"), sLink,
                f.getString("recuser"), f.getString("recuid"), f.getString("rectime"), f.getString("content"));
        return new String[] { "0", "" };
    }

    private int update(String sSQL, Object... args) throws SQLException
    {
        try (PreparedStatement ps = m_cDB.prepareStatement(sSQL))
        {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    private String scalar(String sSQL, Object... args) throws SQLException
    {
        try (PreparedStatement ps = m_cDB.prepareStatement(sSQL))
        {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** A .NET-style reply: <MethodResponse><MethodResult>…</MethodResult><p1>…</p1>…</MethodResponse>. */
    private static String envelope(String sMethod, String sNS, String[] yProps)
    {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        s.append('<').append(sMethod).append("Response xmlns=\"").append(esc(nz(sNS))).append("\">");
        for (int i = 0; i < yProps.length; i++)
        {
            // An ASP.NET web service names each element after its out parameter, but this stub
            // names them by position (out1, out2 …), with only the first named after the method as
            // MethodResult.
            String sName = i == 0 ? sMethod + "Result" : "out" + i;
            s.append('<').append(sName).append('>').append(esc(nz(yProps[i]))).append("</").append(sName).append('>');
        }
        return s.append("</").append(sMethod).append("Response></soap:Body></soap:Envelope>").toString();
    }

    private static Document parse(byte[] b) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(b));
    }

    private static Element child(Element e, String sLocalName)
    {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && sLocalName.equals(n.getLocalName()))
                return (Element) n;
        throw new IllegalArgumentException("no " + sLocalName);
    }

    private static Element firstElement(Element e)
    {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        throw new IllegalArgumentException("empty " + e.getLocalName());
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    private static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
