/*
 * Stand-in for the message methods of the app's SOAP web service (UploadMess, RenWuZhiLing,
 * QianShouMess) and for the plain HTTP GET of message files, written from the app's callers
 * (order.ChatActivity, order.GroupChatActivity, order.MessageFileDownloadTask). SoapStandIn hands
 * these calls here. It works on the BPower stand-in's message tables (消息台帐, 消息接收情况), which
 * the data-provider queries 10181-10183 read, and keeps uploaded files in a folder that it serves
 * under /messagefiles/.
 */
package soap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

final class MessageMethods
{
    private final Connection m_cDB;
    private final File m_cFileDir;
    private final String m_sFileURL;

    /** sFileURL: the URL of the served folder, e.g. http://127.0.0.1:8080/messagefiles/ */
    MessageMethods(Connection cDB, File cFileDir, String sFileURL)
    {
        m_cDB = cDB;
        m_cFileDir = cFileDir;
        m_sFileURL = sFileURL;
    }

    /** GET /messagefiles/<name>: the file, or 404. */
    void serveFile(HttpExchange x) throws IOException
    {
        String sName = x.getRequestURI().getPath().substring("/messagefiles/".length());
        File f = new File(m_cFileDir, sName);
        if (!"GET".equals(x.getRequestMethod()) || sName.isEmpty() || sName.contains("/") || !f.isFile())
        {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        x.sendResponseHeaders(200, f.length());
        try (OutputStream out = x.getResponseBody())
        {
            Files.copy(f.toPath(), out);
        }
    }

    /** The reply's properties, in order, for one message method. */
    String[] call(String sMethod, Map<String, String> p) throws SQLException
    {
        switch (sMethod)
        {
        case "UploadMess": return uploadMess(p.get("json"));
        case "RenWuZhiLing": return markRead(p.get("id"), p.get("userid"));
        default: return sign(p.get("liushuihao"), p.get("userid"));
        }
    }

    /**
     * json: [{"att":[{"byte":base64,"filename","kind"}],"mess":{"content","kind","recvList":"id,id",
     * "sender","title","type"}}]. Stores one message and one receipt per receiver. Reply: "0",
     * "time;messageid=conversationid,…" in recvList order, the first messageid, the URL of the
     * last attachment, ""; or "1", "", "", "", the error text when a user is unknown.
     */
    private synchronized String[] uploadMess(String sJson) throws SQLException
    {
        String sTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder sIDs = new StringBuilder();
        String sFirstID = "", sURL = "";
        JSONArray cItems = JSON.parseArray(sJson);
        for (Object o : cItems)
        {
            JSONObject cMess = ((JSONObject) o).getJSONObject("mess");
            if (user(cMess.getString("sender")) == null)
                return new String[] { "1", "", "", "", "发送人不存在: " + cMess.getString("sender") };
            for (String sRecv : nz(cMess.getString("recvList")).split(","))
                if (user(sRecv.trim()) == null)
                    return new String[] { "1", "", "", "", "接收人不存在: " + sRecv };
        }
        for (Object o : cItems)
        {
            JSONObject cMess = ((JSONObject) o).getJSONObject("mess");
            String[] cSender = user(cMess.getString("sender"));
            String sContent = cMess.getString("content"), sFileName = null;
            JSONArray cAtts = ((JSONObject) o).getJSONArray("att");
            for (int i = 0; cAtts != null && i < cAtts.size(); i++)
            {
                JSONObject cAtt = cAtts.getJSONObject(i);
                sFileName = cAtt.getString("filename");
                String sStored = System.currentTimeMillis() + "_" + i + "_" + new File(sFileName).getName();
                m_cFileDir.mkdirs();
                try
                {
                    Files.write(new File(m_cFileDir, sStored).toPath(), Base64.getMimeDecoder().decode(nz(cAtt.getString("byte"))));
                }
                catch (IOException e)
                {
                    throw new UncheckedIOException(e);
                }
                sURL = m_sFileURL + sStored;
                sContent = sURL;
            }
            long nMess;
            try (PreparedStatement ps = m_cDB.prepareStatement("insert into 消息台帐 (标题, 内容, 内容类别, 类型, 发送人ID,"
                    + " 发送人, 发送人单位编号, 发送时间, 文件名) values (?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS))
            {
                Object[] a = { nz(cMess.getString("title")), sContent, cMess.getString("kind"), cMess.getString("type"),
                        cSender[0], cSender[1], cSender[2], sTime, sFileName };
                for (int i = 0; i < a.length; i++)
                    ps.setObject(i + 1, a[i]);
                ps.executeUpdate();
                nMess = generatedKey(ps);
            }
            for (String sRecv : nz(cMess.getString("recvList")).split(","))
            {
                String[] cRecv = user(sRecv.trim());
                String sConv = cSender[0].compareTo(cRecv[0]) < 0 ? cSender[0] + "_" + cRecv[0] : cRecv[0] + "_" + cSender[0];
                try (PreparedStatement ps = m_cDB.prepareStatement("insert into 消息接收情况 (消息流水号, 会话编号, 接收人ID, 接收人)"
                        + " values (?,?,?,?)", Statement.RETURN_GENERATED_KEYS))
                {
                    ps.setLong(1, nMess);
                    ps.setString(2, sConv);
                    ps.setString(3, cRecv[0]);
                    ps.setString(4, cRecv[1]);
                    ps.executeUpdate();
                    String sID = String.valueOf(generatedKey(ps));
                    if (sFirstID.isEmpty())
                        sFirstID = sID;
                    sIDs.append(sIDs.length() == 0 ? "" : ",").append(sID).append('=').append(sConv);
                }
            }
        }
        return new String[] { "0", sTime + ";" + sIDs, sFirstID, sURL, "" };
    }

    /** Marks the messages of conversation sConv that sUser received as read. */
    private String[] markRead(String sConv, String sUser) throws SQLException
    {
        try (PreparedStatement ps = m_cDB.prepareStatement("update 消息接收情况 set 状态='1', 查看人ID=?, 查看时间=?"
                + " where 会话编号=? and 接收人ID=? and 状态='0'"))
        {
            ps.setString(1, sUser);
            ps.setString(2, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            ps.setString(3, sConv);
            ps.setString(4, sUser);
            ps.executeUpdate();
        }
        return new String[] { "0", "" };
    }

    /** Signs for message (receipt) sID, which sUser must have received. */
    private String[] sign(String sID, String sUser) throws SQLException
    {
        try (PreparedStatement ps = m_cDB.prepareStatement("update 消息接收情况 set 状态='2', 签收人ID=? where 流水号=? and 接收人ID=?"))
        {
            ps.setString(1, sUser);
            ps.setString(2, sID);
            ps.setString(3, sUser);
            return ps.executeUpdate() > 0 ? new String[] { "0", "" } : new String[] { "1", "没有这条消息: " + sID };
        }
    }

    /** 用户编号, 用户名称, 组织编号 of a user, or null. */
    private String[] user(String sID) throws SQLException
    {
        try (PreparedStatement ps = m_cDB.prepareStatement("select 用户编号, 用户名称, 组织编号 from 用户 where 用户编号=?"))
        {
            ps.setString(1, sID);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3) } : null;
            }
        }
    }

    private static long generatedKey(PreparedStatement ps) throws SQLException
    {
        try (ResultSet rs = ps.getGeneratedKeys())
        {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }
}
