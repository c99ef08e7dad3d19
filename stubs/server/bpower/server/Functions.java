/*
 * Stand-in for the BPower application server's function objects (帐户管理器, 台帐管理器,
 * 参数管理器, the folder managers, 移动数据提供者), written from the app's callers. Each
 * connection has its own instance, which holds the logged-in user and the open query handles.
 */
package bpower.server;

import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Functions
{
    static final String ERR_LOGIN = "无此用户或登录密码不正确";
    private static final Pattern EXEC = Pattern.compile("^\\s*exec\\s+([^\\s(]+)\\s*(.*?)\\s*;?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern NAMED_PARAM = Pattern.compile(":([\\p{L}_][\\p{L}\\w]*)");
    private static final String USER_SQL = "select a.用户编号, a.登录名, a.用户名称, a.组织编号, b.组织名称, a.用户类型,"
            + " a.用户角色, a.手机号码, c.呼叫号码, c.用户密码, c.服务器地址 from 用户 a left join 组织 b on a.组织编号=b.组织编号"
            + " left join 普天语音用户 c on a.普天语音用户电脑编号=c.普天语音用户电脑编号 where ";

    private final BPowerStandInServer m_cServer;
    private final Connection m_cDB;
    private final Map<Integer, String> m_cHandles = new HashMap<Integer, String>();
    private int m_nNextHandle = 1;
    /** 用户编号, 登录名, 用户名称, 组织编号 of the logged-in user, or null. */
    private String[] m_sUser;

    Functions(BPowerStandInServer cServer)
    {
        m_cServer = cServer;
        m_cDB = cServer.getDB();
    }

    void close()
    {
        m_cHandles.clear();
    }

    /** Runs the function that cReq names and fills cReply; false when there is no such function. */
    boolean call(BPowerPacket cReq, BPowerPacket cReply)
    {
        String sObj = cReq.getObjName(), sFunc = cReq.getFuncName();
        try
        {
            switch (sObj + "." + sFunc)
            {
            case "帐户管理器.登录": login(cReq, cReply); break;
            case "帐户管理器.注销": m_sUser = null; ok(cReply); break;
            case "<AS>.RPC": setProperty(cReq, cReply); break;
            case "<AS>.ReleaseQuery":
                m_cHandles.remove(cReq.getItemAsIntDefault("QueryHandle", cReq.getItemAsIntDefault("nHandle", 0)));
                ok(cReply);
                break;
            case "台帐管理器.SQL台帐查询": openSQL(cReq, cReply); break;
            case "台帐管理器.SQL台帐数据变更":
                try (Statement st = m_cDB.createStatement())
                {
                    int n = st.executeUpdate(unescape(cReq.getItemAsString("sParam")));
                    ok(cReply);
                    cReply.addParam("dwRecCount", n);
                }
                break;
            case "参数管理器.读取参数":
            {
                String sName = cReq.getItemAsStringDefault("sName", "");
                int nDot = sName.indexOf('.');
                readParam(nDot > 0 ? sName.substring(0, nDot) : "全局参数", sName.substring(nDot + 1), cReply);
                break;
            }
            case "参数管理器.读取指定参数":
                readParam(cReq.getItemAsString("sName"), cReq.getItemAsString("sParam"), cReply);
                break;
            case "全局文件夹管理器.读取文件": readFile(cReq, cReply, "全局文件夹", ""); break;
            case "服务器文件夹管理器.读取文件": readFile(cReq, cReply, "服务器文件夹", ""); break;
            case "单位文件夹管理器.读取文件": readFile(cReq, cReply, "单位文件夹", cReq.getItemAsString("sOrgName")); break;
            case "个人文件夹管理器.读取文件": readFile(cReq, cReply, "个人文件夹", cReq.getItemAsString("sUserName")); break;
            case "移动数据提供者.数据查询": mobileQuery(cReq, cReply); break;
            case "移动业务管理器.数据同步": dataSync(cReq, cReply); break;
            case "台帐管理器.修改": updateRecord(cReq, cReply); break;
            case "台帐管理器.新增": insertRecord(cReq, cReply); break;
            case "移动业务管理器.业务提交": submit(cReq, cReply); break;
            case "移动业务管理器.取附件": getAttach(cReq, cReply); break;
            case "移动设备管理器.上报任务轨迹": reportTaskTrack(cReq, cReply); break;
            case "移动设备管理器.保存位置":
                savePosition(null, cReq.getItemAsDoubleDefault("Lng", 0), cReq.getItemAsDoubleDefault("Lat", 0),
                        cReq.getItemAsIntDefault("UserStatus", 0), cReq.getItemAsStringDefault("ReportTime", ""), sFunc);
                ok(cReply);
                break;
            case "移动设备管理器.上报GPS": reportGps(cReq, cReply); break;
            case "移动设备管理器.批量上报GPS": reportGpsList(cReq, cReply); break;
            default: return false;
            }
        }
        catch (SQLException | IOException | RuntimeException e)
        {
            cReply.newFuncCall(sObj, sFunc);
            fail(cReply, String.valueOf(e.getMessage()));
        }
        return true;
    }

    private static void ok(BPowerPacket cReply)
    {
        cReply.addParam(BPowerPacket.PARAM_RESULT, 0);
    }

    private static void fail(BPowerPacket cReply, String sMsg)
    {
        cReply.addParam(BPowerPacket.PARAM_RESULT, 1);
        cReply.addParam(BPowerPacket.PARAM_ERR_MSG, sMsg);
    }

    /** Rows of a query as string arrays; values are bound in order. */
    private List<String[]> rows(String sSQL, Object... args) throws SQLException
    {
        try (PreparedStatement ps = m_cDB.prepareStatement(sSQL))
        {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            List<String[]> cRows = new ArrayList<String[]>();
            try (ResultSet rs = ps.executeQuery())
            {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next())
                {
                    String[] s = new String[n];
                    for (int i = 0; i < n; i++)
                        s[i] = rs.getString(i + 1);
                    cRows.add(s);
                }
            }
            return cRows;
        }
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    /**
     * With a user name the password must match; with none the phone is found by the IMSI in
     * sCAInfo ("IMSI=..;ClientVer=..;...").
     */
    private void login(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        String sName = cReq.getItemAsStringDefault(BPowerPacket.PARAM_USER_NAME, "");
        List<String[]> cRows;
        if (sName.length() > 0)
        {
            cRows = rows(USER_SQL + "a.登录名=? and a.登录密码=?", sName, cReq.getItemAsStringDefault(BPowerPacket.PARAM_PW, ""));
        }
        else
        {
            Matcher m = Pattern.compile("(?:^|;)IMSI=([^;]*)").matcher(cReq.getItemAsStringDefault(BPowerPacket.PARAM_CAINFO, ""));
            cRows = rows(USER_SQL + "a.IMSI=? and a.IMSI<>''", m.find() ? m.group(1).trim() : "");
        }
        if (cRows.isEmpty())
        {
            fail(cReply, ERR_LOGIN);
            return;
        }
        String[] u = cRows.get(0);
        m_sUser = new String[] { u[0], u[1], u[2], u[3] };
        StringBuilder sIni = new StringBuilder("[default]\r\n");
        String[] sKeys = { "UserNO", "UserName", "FullName", "OrgID", "Org", "UserType", "UserRole", "Mobile",
                "HuJiaoHaoMa", "YongHuMiMa", "FuWuQiDiZhi" };
        for (int i = 0; i < sKeys.length; i++)
            sIni.append(sKeys[i]).append('=').append(nz(u[i])).append("\r\n");
        LocalDateTime cNow = LocalDateTime.now();
        sIni.append("path=u/").append(u[1]).append("/\r\n");
        sIni.append("ServerTime=").append(cNow.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).append("\r\n");
        sIni.append("ServerBias=").append(TimeZone.getDefault().getOffset(System.currentTimeMillis())).append("\r\n");
        List<String[]> cAuth = rows("select 序号, 名称, 类型, 安卓模块名, 参数, 文件夹, 运行时间, 状态, 所有者, 安卓图标, 徽标, 标志, 级别"
                + " from 功能模块 order by 序号");
        sIni.append("AuthCnt=").append(cAuth.size()).append("\r\n");
        String[] sAuthKeys = { "序号", "名称", "类型", "安卓模块名", "参数", "文件夹", "运行时间", "状态", "所有者", "安卓图标", "徽标", "标志", "级别" };
        for (int n = 0; n < cAuth.size(); n++)
        {
            sIni.append("[Auth").append(n + 1).append("]\r\n");
            for (int i = 0; i < sAuthKeys.length; i++)
                sIni.append(sAuthKeys[i]).append('=').append(nz(cAuth.get(n)[i])).append("\r\n");
        }
        sIni.append("[PreloadParams]\r\n");
        Map<String, String> cParams = new LinkedHashMap<String, String>();
        for (String[] p : rows("select 参数类型, 参数名称, 参数值, 所有者 from 参数 where 所有者 is null or 所有者 in (?, ?)"
                + " order by case when 所有者 is null then 0 else 1 end", u[0], nz(u[3])))
            cParams.put(p[0] + "." + p[1], nz(p[2]));
        for (Map.Entry<String, String> e : cParams.entrySet())
            sIni.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
        ok(cReply);
        cReply.addParam(BPowerPacket.PARAM_USER_NAME, u[1]);
        cReply.addParam("sResult", sIni.toString());
    }

    /** <AS>.SetProperty username, sent after a reconnect, sets the session's user again. */
    private void setProperty(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        String sParam = cReq.getItemAsStringDefault("RPCParam", "");
        Matcher m = Pattern.compile("<PropName[^>]*>username</PropName>\\s*<PropValue[^>]*>(.*?)</PropValue>").matcher(sParam);
        if (m.find())
        {
            List<String[]> cRows = rows(USER_SQL + "a.登录名=?", unescape(m.group(1)));
            if (!cRows.isEmpty())
                m_sUser = new String[] { cRows.get(0)[0], cRows.get(0)[1], cRows.get(0)[2], cRows.get(0)[3] };
        }
        ok(cReply);
    }

    private static String tag(String sXml, String sTag)
    {
        Matcher m = Pattern.compile("<" + sTag + ">(.*?)</" + sTag + ">", Pattern.DOTALL).matcher(sXml);
        return m.find() ? m.group(1) : "";
    }

    private static int intTag(String sXml, String sTag)
    {
        try
        {
            return Integer.parseInt(tag(sXml, sTag).trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    static String unescape(String s)
    {
        return s == null ? "" : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** `exec NAME args` calls the stand-in procedure NAME (a Java alias in schema.sql). */
    static String toRunnable(String sSQL)
    {
        Matcher m = EXEC.matcher(sSQL);
        return m.matches() ? "CALL " + m.group(1) + "(" + m.group(2) + ")" : sSQL;
    }

    private void openSQL(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        String sParam = cReq.getItemAsStringDefault("sParam", "");
        int nHandle = cReq.getItemAsIntDefault(BPowerPacket.PARAM_DB_HANDLE, 0);
        String sSQL = unescape(tag(sParam, "sql"));
        if (sSQL.trim().length() == 0 && m_cHandles.containsKey(nHandle))
            sSQL = m_cHandles.get(nHandle);
        int nRows = intTag(sParam, "返回记录数");
        if (nRows <= 0)
            nRows = intTag(sParam, "最大记录数");
        byte[] yData;
        try (Statement st = m_cDB.createStatement(); ResultSet rs = st.executeQuery(toRunnable(sSQL)))
        {
            yData = DatasetWriter.write(rs, intTag(sParam, "定位位置"), nRows);
        }
        if (nHandle == 0)
            nHandle = m_nNextHandle++;
        m_cHandles.put(nHandle, sSQL);
        ok(cReply);
        cReply.addBinParam(BPowerPacket.PARAM_STREAM, yData);
        cReply.addParam(BPowerPacket.PARAM_DB_HANDLE, nHandle);
    }

    private void readParam(String sType, String sName, BPowerPacket cReply) throws SQLException
    {
        String sOwner = m_sUser == null ? "" : "个人参数".equals(sType) ? m_sUser[0] : "单位参数".equals(sType) ? nz(m_sUser[3]) : "";
        List<String[]> cRows = rows("select 参数值 from 参数 where 参数类型=? and 参数名称=? and (所有者 is null or 所有者=?)"
                + " order by case when 所有者 is null then 1 else 0 end", sType, sName, sOwner);
        if (cRows.isEmpty())
        {
            fail(cReply, String.format("参数不存在: %s.%s", sType, sName));
            return;
        }
        ok(cReply);
        cReply.addParam(BPowerPacket.PARAM_PARAM_VALUE, nz(cRows.get(0)[0]));
    }

    /** Files live in files/<volume>[/<owner>]/<sDomain>/<sFileName>; nFileSize -1 asks only for the size. */
    private void readFile(BPowerPacket cReq, BPowerPacket cReply, String sVolume, String sOwner) throws IOException
    {
        File cDir = new File(m_cServer.getFileFolder(), sVolume);
        if (sOwner != null && sOwner.length() > 0)
            cDir = new File(cDir, sOwner);
        // the server's paths use Windows separators ("全局参数\\form.xml")
        File cFile = new File(new File(cDir, cReq.getItemAsStringDefault("sDomain", "")), cReq.getItemAsStringDefault("sFileName", "").replace('\\', '/'));
        if (!cFile.isFile())
        {
            fail(cReply, "文件不存在: " + cReq.getItemAsString("sFileName"));
            return;
        }
        ok(cReply);
        if (cReq.getItemAsIntDefault(BPowerPacket.PARAM_FILE_SIZE, 0) == -1)
            cReply.addParam(BPowerPacket.PARAM_FILE_SIZE, (int) cFile.length());
        else
            cReply.addBinParam(BPowerPacket.PARAM_FILE_DATA, Files.readAllBytes(cFile.toPath()));
    }

    /**
     * The QryID names a row of 移动查询 whose statements use :name placeholders, bound from sParam
     * ("k=v,k=v"; a text without '=' is bound as :sParam).
     */
    private void mobileQuery(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        int nQryID = cReq.getItemAsIntDefault("QryID", 0);
        List<String[]> cDef = rows("select 标题, 客户端参数, 查询语句, 查询语句2 from 移动查询 where QryID=?", nQryID);
        if (cDef.isEmpty())
        {
            fail(cReply, "没有这个查询: " + nQryID);
            return;
        }
        String sParam = cReq.getItemAsStringDefault("sParam", "");
        Map<String, String> cArgs = new HashMap<String, String>();
        cArgs.put("sparam", sParam);
        String sPairs = sParam;
        if (sParam.startsWith("\"querytext="))
            // a where-clause that the app builds itself ("\"querytext=…\""), spliced in at {querytext};
            // or the map query's "k=v,k=v" fields, bound as below
            cArgs.put("{querytext}", sPairs = sParam.substring(11, sParam.length() - 1));
        else if (sParam.startsWith("\"queryText="))
        {
            // the positional values of the nearby-events list ("\"queryText=org,'type',lng-,lng+,lat-,lat+\""), bound as :p1, :p2, …
            String[] v = sParam.substring(11, sParam.length() - 1).split(",");
            for (int i = 0; i < v.length; i++)
                cArgs.put("p" + (i + 1), v[i].replaceAll("^'|'$", ""));
            sPairs = "";
        }
        if (sPairs.indexOf('=') >= 0)
        {
            for (String s : sPairs.split(","))
            {
                int nEq = s.indexOf('=');
                if (nEq > 0)
                    cArgs.put(s.substring(0, nEq).trim().toLowerCase(Locale.ROOT), s.substring(nEq + 1).trim());
            }
        }
        String[] d = cDef.get(0);
        ok(cReply);
        cReply.addParam("QryID", nQryID);
        cReply.addParam("nStreamCnt", d[3] == null ? 1 : 2);
        cReply.addParam("sTitle", nz(d[0]));
        cReply.addParam("sClientParam", nz(d[1]));
        cReply.addBinParam("cStream1", namedQuery(d[2], cArgs));
        if (d[3] != null)
            cReply.addBinParam("cStream2", namedQuery(d[3], cArgs));
    }

    private byte[] namedQuery(String sSQL, Map<String, String> cArgs) throws SQLException
    {
        Matcher m = NAMED_PARAM.matcher(sSQL);
        List<String> cValues = new ArrayList<String>();
        StringBuffer sOut = new StringBuffer();
        while (m.find())
        {
            cValues.add(cArgs.get(m.group(1).toLowerCase(Locale.ROOT)));
            m.appendReplacement(sOut, "?");
        }
        m.appendTail(sOut);
        String sRun = sOut.toString().replace("{querytext}", cArgs.getOrDefault("{querytext}", "1=1"));
        try (PreparedStatement ps = m_cDB.prepareStatement(sRun))
        {
            for (int i = 0; i < cValues.size(); i++)
                ps.setString(i + 1, cValues.get(i));
            try (ResultSet rs = ps.executeQuery())
            {
                return DatasetWriter.write(rs, 0, 0);
            }
        }
    }

    /** Procedure 更手机人员状态 (phone, state): sets the state of the users with that phone. */
    public static int updatePhoneUserState(Connection c, String sPhone, int nState) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement("update 用户 set 状态=? where 手机号码=?"))
        {
            ps.setInt(1, nState);
            ps.setString(2, sPhone);
            return ps.executeUpdate();
        }
    }

    // ===== firemanage (fire-safety building records) =====
    private static final Pattern XML_ITEM = Pattern.compile("<([^<>/\\s]+)>(.*?)</\\1>", Pattern.DOTALL);

    /** The <数据项> records of sXml, each as field -> value. */
    private static List<Map<String, String>> records(String sXml)
    {
        List<Map<String, String>> cList = new ArrayList<Map<String, String>>();
        Matcher m = Pattern.compile("<数据项>(.*?)</数据项>", Pattern.DOTALL).matcher(sXml);
        while (m.find())
        {
            Map<String, String> cRec = new LinkedHashMap<String, String>();
            for (Matcher f = XML_ITEM.matcher(m.group(1)); f.find(); )
                cRec.put(f.group(1), unescape(f.group(2)));
            cList.add(cRec);
        }
        return cList;
    }

    /** The columns of a table that the seed defines, with its key column first; empty for none. */
    private List<String> columns(String sTable) throws SQLException
    {
        List<String> c = new ArrayList<String>();
        try (ResultSet rs = m_cDB.getMetaData().getPrimaryKeys(null, null, sTable))
        {
            if (rs.next())
                c.add(rs.getString("COLUMN_NAME"));
        }
        try (ResultSet rs = m_cDB.getMetaData().getColumns(null, null, sTable, null))
        {
            while (rs.next())
                if (!c.contains(rs.getString("COLUMN_NAME")))
                    c.add(rs.getString("COLUMN_NAME"));
        }
        return c;
    }

    /**
     * Stores one record into sTable: the row whose key the record (or sKey) names is updated,
     * otherwise a new row is added. Fields that are no column are dropped. Returns the key, or
     * null when there is no such row to update.
     */
    private String save(String sTable, Map<String, String> cRec, String sKey) throws SQLException
    {
        List<String> cCols = columns(sTable);
        if (cCols.isEmpty())
            throw new SQLException("没有这个台帐: " + sTable);
        String sKeyCol = cCols.get(0);
        if (sKey == null)
            sKey = cRec.get(sKeyCol);
        List<String> cSet = new ArrayList<String>();
        List<Object> cArgs = new ArrayList<Object>();
        for (String sCol : cCols)
            if (!sCol.equals(sKeyCol) && cRec.containsKey(sCol))
            {
                cSet.add('"' + sCol + '"');
                cArgs.add(cRec.get(sCol));
            }
        boolean bUpdate = sKey != null && sKey.length() > 0;
        String sSQL = bUpdate ? "update \"" + sTable + "\" set " + String.join("=?, ", cSet) + (cSet.isEmpty() ? "" : "=?")
                + " where \"" + sKeyCol + "\"=?"
                : "insert into \"" + sTable + "\" (" + String.join(", ", cSet) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(cSet.size(), "?")) + ")";
        if (bUpdate)
            cArgs.add(sKey);
        try (PreparedStatement ps = m_cDB.prepareStatement(sSQL, Statement.RETURN_GENERATED_KEYS))
        {
            for (int i = 0; i < cArgs.size(); i++)
                ps.setObject(i + 1, cArgs.get(i));
            int n = ps.executeUpdate();
            if (bUpdate)
                return n > 0 ? sKey : null;
            try (ResultSet rs = ps.getGeneratedKeys())
            {
                return rs.next() ? rs.getString(1) : "";
            }
        }
    }

    /**
     * 移动业务管理器.数据同步: sParam's <sParam> holds one block per table, each with <数据项> records.
     * 楼栋信息采集 stores the building, then its people, each tied to it in 楼栋相关人员 once per role;
     * 检查项信息采集 stores the check, moves its task (消防纳管任务明细) on and stores the answers
     * under the check. sFaultID answers the key of the first record stored.
     */
    private void dataSync(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        String sAll = cReq.getItemAsStringDefault("sParam", "");
        String sFunc = tag(sAll, "功能"), sKey = null, sTaskKey = null;
        if (!"楼栋信息采集".equals(sFunc) && !"检查项信息采集".equals(sFunc))
        {
            fail(cReply, "不支持的功能: " + sFunc);
            return;
        }
        for (Matcher b = XML_ITEM.matcher(tag(sAll, "sParam")); b.find(); )
        {
            String sTable = b.group(1);
            for (Map<String, String> cRec : records(b.group(2)))
            {
                if ("消防纳管人员".equals(sTable))
                {
                    // one link per role: the form reads a building's people by one exact 类别
                    String sPerson = save(sTable, cRec, null);
                    for (String sRole : nz(cRec.get("类别")).split(";"))
                        try (PreparedStatement ps = m_cDB.prepareStatement("insert into 楼栋相关人员 values (?, ?, ?, ?, ?)"))
                        {
                            ps.setString(1, sKey);
                            ps.setString(2, sPerson);
                            ps.setString(3, sRole);
                            ps.setString(4, cRec.get("房东类型"));
                            ps.setString(5, cRec.get("人员类型"));
                            ps.executeUpdate();
                        }
                }
                else if ("消防纳管任务明细".equals(sTable))
                    save(sTable, cRec, sTaskKey);
                else
                {
                    if (sKey != null)
                        cRec.put("检查记录流水号", sKey);
                    String s = save(sTable, cRec, null);
                    if (sKey == null)
                    {
                        sKey = s;
                        sTaskKey = cRec.get("任务明细流水号");
                        if ("楼栋信息".equals(sTable))
                            try (PreparedStatement ps = m_cDB.prepareStatement("delete from 楼栋相关人员 where 楼栋流水号=?"))
                            {
                                ps.setString(1, sKey);
                                ps.executeUpdate();
                            }
                    }
                }
            }
        }
        ok(cReply);
        cReply.addParam("sFaultID", nz(sKey));
    }

    /** 台帐管理器.修改 (sAccName, sData, sKeyValue): sets the fields of sData's record on that row. */
    private void updateRecord(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        List<Map<String, String>> cRecs = records(cReq.getItemAsStringDefault("sData", ""));
        String sKey = cReq.getItemAsStringDefault("sKeyValue", "");
        if (cRecs.isEmpty() || sKey.length() == 0 || save(cReq.getItemAsString("sAccName"), cRecs.get(0), sKey) == null)
        {
            fail(cReply, "没有这条记录: " + sKey);
            return;
        }
        ok(cReply);
    }

    /** 台帐管理器.新增 (sAccName, sData): adds sData's record as a new row; sKeyVal answers its key. */
    private void insertRecord(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        List<Map<String, String>> cRecs = records(cReq.getItemAsStringDefault("sData", ""));
        if (cRecs.isEmpty())
        {
            fail(cReply, "没有新增的记录");
            return;
        }
        String sKey = save(cReq.getItemAsString("sAccName"), cRecs.get(0), null);
        ok(cReply);
        cReply.addParam("sKeyVal", sKey);
    }
    // ===== end firemanage =====

    // ===== dispatch (tasks, contacts and temporary groups) =====
    private static String now()
    {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Runs an insert, update or delete with its values bound in order; returns the generated key or "". */
    private String write(String sSQL, Object... args) throws SQLException
    {
        try (PreparedStatement ps = m_cDB.prepareStatement(sSQL, Statement.RETURN_GENERATED_KEYS))
        {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys())
            {
                return rs.next() ? rs.getString(1) : "";
            }
        }
    }

    /**
     * 移动业务管理器.业务提交 (GenRpcDataPacket): sParam is <参数>…<功能>F</功能><F>…<sParam>…</sParam>
     * …</F></参数>; the files that sAttachList lists come as pFileStream1..n and are kept as 附件 rows
     * under the URL (存放位置) "附件/<编号>/<FileName>". 保存任务指令 stores one 任务指令 per <数据项>,
     * ties the files to the first and answers sFaultID "id;url1;url2…". 调度数据采集 writes the
     * record's description and position on the task named by <任务编号> and keeps the description and
     * each file in 调度数据采集对象表.
     */
    private void submit(BPowerPacket cReq, BPowerPacket cReply) throws SQLException, IOException
    {
        String sAll = cReq.getItemAsStringDefault("sParam", "");
        String sFunc = tag(sAll, "功能"), sData = tag(tag(sAll, sFunc), "sParam");
        List<Map<String, String>> cRecs = records(sData);
        if (!"保存任务指令".equals(sFunc) && !"调度数据采集".equals(sFunc) || cRecs.isEmpty())
        {
            fail(cReply, "不支持的功能或没有数据项: " + sFunc);
            return;
        }
        List<String[]> cFiles = new ArrayList<String[]>();
        Matcher a = Pattern.compile("<附件>(.*?)</附件>", Pattern.DOTALL).matcher(cReq.getItemAsStringDefault("sAttachList", ""));
        for (int n = 1; a.find(); n++)
        {
            java.io.ByteArrayOutputStream cData = new java.io.ByteArrayOutputStream();
            cReq.getBinaryItem("pFileStream" + n).getValue(cData);
            String sName = tag(a.group(1), "FileName");
            String sId = write("insert into 附件 (显示名, 文件名, 数据) values (?, ?, ?)", sName, sName, cData.toByteArray());
            cFiles.add(new String[] { sName, "附件/" + sId + "/" + sName, tag(a.group(1), "FileType") });
            write("update 附件 set 存放位置=? where 附件编号=?", cFiles.get(n - 1)[1], sId);
        }
        StringBuilder sFault = new StringBuilder();
        if ("调度数据采集".equals(sFunc))
        {
            String sTask = tag(sData, "任务编号");
            save("任务指令", cRecs.get(0), sTask);
            write("insert into 调度数据采集对象表 (任务编号, 数据采集类型, 文件名或内容) values (?, 0, ?)", sTask,
                    cRecs.get(0).get("任务执行描述"));
            for (String[] f : cFiles)
                write("insert into 调度数据采集对象表 (任务编号, 数据采集类型, 文件名或内容, 文件服务器路径) values (?, ?, ?, ?)",
                        sTask, f[2], f[0], f[1]);
            sFault.append(sTask);
        }
        else
            for (Map<String, String> cRec : cRecs)
            {
                cRec.put("新增人", m_sUser == null ? cRec.get("发送人") : m_sUser[0]);
                cRec.put("新增时间", now());
                String sKey = save("任务指令", cRec, null);
                if (sFault.length() > 0)
                    continue;
                sFault.append(sKey);
                for (String[] f : cFiles)
                {
                    write("insert into 任务指令附件 (任务指令编号, 附件文件路径, 附件类型, 附件文件名) values (?, ?, ?, ?)",
                            sKey, f[1], f[2], f[0]);
                    sFault.append(';').append(f[1]);
                }
            }
        ok(cReply);
        cReply.addParam("sFaultID", sFault.toString());
    }

    /** 移动业务管理器.取附件 (sURL, dwFlags): the file kept under that URL as aStream. */
    private void getAttach(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        try (PreparedStatement ps = m_cDB.prepareStatement("select 数据 from 附件 where 存放位置=?"))
        {
            ps.setString(1, cReq.getItemAsStringDefault("sURL", ""));
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                {
                    fail(cReply, "附件不存在: " + cReq.getItemAsStringDefault("sURL", ""));
                    return;
                }
                ok(cReply);
                cReply.addBinParam("aStream", rs.getBytes(1));
            }
        }
    }

    /**
     * 移动设备管理器.上报任务轨迹: sParams holds <数据项> (经度, 纬度, 上报时间, 任务编号 …) and the task's
     * new 指令状态 and 导航状态. The point is kept in 任务轨迹 and both set on the task; 1 (start) and 3/4
     * (cancelled/finished) also stamp the start or end time, which sKaiShiOrJieShuShiJian answers.
     */
    private void reportTaskTrack(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        String s = cReq.getItemAsStringDefault("sParams", ""), sTask = tag(s, "任务编号"), sState = tag(s, "指令状态");
        write("insert into 任务轨迹 (任务编号, 指令状态, 经度, 纬度, 上报时间) values (?, ?, ?, ?, ?)", sTask, sState,
                tag(s, "经度"), tag(s, "纬度"), tag(s, "上报时间"));
        String sTime = "1".equals(sState) || "3".equals(sState) || "4".equals(sState) ? now() : "";
        write("update 任务指令 set 指令状态=?, 导航状态=coalesce(?, 导航状态), 任务开始时间=case when ?='1' then ? else 任务开始时间 end,"
                + " 任务结束时间=case when ? in ('3','4') then ? else 任务结束时间 end where 任务指令编号=?",
                sState, tag(s, "导航状态").isEmpty() ? null : tag(s, "导航状态"), sState, sTime, sState, sTime, sTask);
        ok(cReply);
        cReply.addParam("sKaiShiOrJieShuShiJian", sTime);
    }

    private static List<String> ids(String sList)
    {
        List<String> c = new ArrayList<String>();
        for (String s : sList.split(","))
            if (s.trim().length() > 0)
                c.add(s.trim());
        return c;
    }

    private static int run(Connection c, String sSQL, Object... args) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement(sSQL))
        {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    /** Procedure 增加临时组 (name, user): a new temporary group with its creator as first member; its number. */
    public static int addGroup(Connection c, String sName, String sUser) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement("insert into 临时组 (组名, 创建人) values (?, ?)", Statement.RETURN_GENERATED_KEYS))
        {
            ps.setString(1, sName);
            ps.setString(2, sUser);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys())
            {
                rs.next();
                addGroupMembers(c, sUser, rs.getInt(1));
                return rs.getInt(1);
            }
        }
    }

    /** Procedure 增加临时组成员 ('u1,u2,', group): adds the users not yet in the group. */
    public static int addGroupMembers(Connection c, String sUsers, int nGroup) throws SQLException
    {
        int n = 0;
        for (String s : ids(sUsers))
            n += run(c, "insert into 用户临时组 (临时组编号, 用户编号) select ?, ? where not exists"
                    + " (select 1 from 用户临时组 where 临时组编号=? and 用户编号=?)", nGroup, s, nGroup, s);
        return n;
    }

    /** Procedure 调度联系人增加 ('u1,u2,', user): adds the users to the user's contacts. */
    public static int addContacts(Connection c, String sUsers, String sUser) throws SQLException
    {
        int n = 0;
        for (String s : ids(sUsers))
            n += run(c, "insert into 用户联系人 (用户编号, 联系人编号) select ?, ? where not exists"
                    + " (select 1 from 用户联系人 where 用户编号=? and 联系人编号=?)", sUser, s, sUser, s);
        return n;
    }

    /** Procedure 调度联系人删除 ('u1,u2,', user): removes the users from the user's contacts. */
    public static int deleteContacts(Connection c, String sUsers, String sUser) throws SQLException
    {
        int n = 0;
        for (String s : ids(sUsers))
            n += run(c, "delete from 用户联系人 where 用户编号=? and 联系人编号=?", sUser, s);
        return n;
    }

    /** Procedure 退出临时组 (user, group): the user leaves the group. */
    public static int leaveGroup(Connection c, String sUser, int nGroup) throws SQLException
    {
        return run(c, "delete from 用户临时组 where 用户编号=? and 临时组编号=?", sUser, nGroup);
    }
    // ===== end dispatch =====

    // ===== xuncha (GPS patrol and position reports) =====
    private static final Pattern DATA_FIELD = Pattern.compile("<data name=\"([^\"]*)\">(.*?)</data>", Pattern.DOTALL);

    /** The <data name="…">value</data> fields of sXml. */
    private static Map<String, String> dataFields(String sXml)
    {
        Map<String, String> c = new HashMap<String, String>();
        for (Matcher m = DATA_FIELD.matcher(sXml); m.find(); )
            c.put(m.group(1), unescape(m.group(2)));
        return c;
    }

    /** Stores one reported position of the logged-in user (用户位置). */
    private void savePosition(String sPlan, double fLng, double fLat, int nStatus, String sTime, String sFrom) throws SQLException
    {
        run(m_cDB, "insert into 用户位置 (用户编号, 计划编号, 经度, 纬度, 用户状态, 上报时间, 来源) values (?, ?, ?, ?, ?, ?, ?)",
                m_sUser == null ? null : m_sUser[0], sPlan, fLng, fLat, nStatus, sTime, sFrom);
    }

    /**
     * 移动设备管理器.上报GPS: stores the position. With 计划完成 in sParams it starts the plan named by
     * 计划编号 (0; plan 000 or none makes a new plan of the user) or ends it (1 done, 2 with check-in
     * points left); sPlanID answers "计划编号=<id>;开始时间=<time>" (结束时间 on an end).
     */
    private void reportGps(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        Map<String, String> d = dataFields(cReq.getItemAsStringDefault("sParams", ""));
        String sPlan = nz(d.get("计划编号")), sReply = "";
        String sNow = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if (d.containsKey("计划完成"))
        {
            int nDone = Integer.parseInt(d.get("计划完成").trim());
            if (nDone == 0 && (sPlan.length() == 0 || "000".equals(sPlan)))
            {
                sPlan = rows("select next value for 巡查计划序号").get(0)[0];
                run(m_cDB, "insert into 巡查计划 (计划编号, 计划名称, 巡查人员, 巡查日期) values (?, '新默认计划', ?, current_timestamp)",
                        sPlan, m_sUser == null ? null : m_sUser[1]);
            }
            int n = nDone == 0 ? run(m_cDB, "update 巡查计划 set 开始时间=coalesce(开始时间, ?), 计划状态=0, 天气=? where 计划编号=?",
                    sNow, d.get("天气"), sPlan) : run(m_cDB, "update 巡查计划 set 结束时间=?, 计划状态=? where 计划编号=?", sNow, nDone, sPlan);
            if (n == 0)
            {
                fail(cReply, "没有这个巡查计划: " + sPlan);
                return;
            }
            sReply = "计划编号=" + sPlan + (nDone == 0 ? ";开始时间=" + rows("select 开始时间 from 巡查计划 where 计划编号=?", sPlan).get(0)[0]
                    : ";结束时间=" + sNow);
        }
        savePosition(sPlan, cReq.getItemAsDoubleDefault("Lng", 0), cReq.getItemAsDoubleDefault("Lat", 0),
                cReq.getItemAsIntDefault("UserStatus", 0), nz(d.get("上报时间")), "上报GPS");
        ok(cReply);
        cReply.addParam("sPlanID", sReply);
    }

    /** 移动设备管理器.批量上报GPS: stores each <Pos> of the plan's <PosList> and the plan's 巡查距离. */
    private void reportGpsList(BPowerPacket cReq, BPowerPacket cReply) throws SQLException
    {
        String sAll = cReq.getItemAsStringDefault("sParams", "");
        Map<String, String> d = dataFields(tag(sAll, "datas"));
        String sPlan = nz(d.get("计划编号"));
        for (Matcher m = Pattern.compile("<Pos>(.*?)</Pos>", Pattern.DOTALL).matcher(tag(sAll, "PosList")); m.find(); )
            savePosition(sPlan, Double.parseDouble(tag(m.group(1), "Lng")), Double.parseDouble(tag(m.group(1), "Lat")),
                    intTag(m.group(1), "UserStatus"), tag(m.group(1), "ReportTime"), "批量上报GPS");
        if (d.containsKey("巡查距离"))
            run(m_cDB, "update 巡查计划 set 巡查距离=? where 计划编号=?", Double.parseDouble(d.get("巡查距离")), sPlan);
        ok(cReply);
    }
    // ===== end xuncha =====
}
