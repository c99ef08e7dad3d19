/*
 * Stand-in for the patrol part of the event web service (see SoapStandIn): a fixed-point
 * check-in (DingDianXunCha) completes its task in 定点巡查任务, and DingDianXunChaDaiXunShenQing
 * files (代巡), approves (审批) and confirms (确认) a substitute-patrol request in 定点代巡申请; an
 * agreed request hands the applicant's tasks of that period to the substitute.
 */
package soap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class PatrolSoapMethods
{
    private PatrolSoapMethods()
    {
    }

    /** The reply of a patrol method; bToken tells whether the call's sToken is valid. */
    static String[] call(Connection c, boolean bToken, String sMethod, Map<String, String> p) throws SQLException
    {
        if (!"DingDianXunChaDaiXunShenQing".equals(sMethod))
            throw new IllegalArgumentException("no such method: " + sMethod);
        if (!bToken)
            return new String[] { "2", "令牌无效" };
        JSONObject r = JSON.parseArray(p.get("sParam")).getJSONObject(0).getJSONObject("dingdiandaixunshenqing");
        String sNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        switch (r.getString("type"))
        {
        case "代巡":
            try (PreparedStatement ps = c.prepareStatement("insert into 定点代巡申请 (ShenQingRen, ShenQingRenDaiMa, DaiXunRen, DaiXunRenDaiMa,"
                    + " ShenQingLiYou, DaiXunKaiShiShiJian, DaiXunJieShuShiJian, SuoShuZhongDui, JieDao, SheQu, WorkGrid, DaiXunFenLei, ShenQingShiJian)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS))
            {
                bind(ps, r.getString("shenqingren"), r.getString("shenqingrendaima"), r.getString("daixunren"), r.getString("daixunrendaima"),
                        r.getString("shenqingliyou"), r.getString("daixunkaishishijian"), r.getString("daixunjieshushijian"),
                        r.getString("suoshuzhongdui"), r.getString("street"), r.getString("shequ"), r.getString("workgrid"),
                        r.getString("daiXunFenLei"), sNow).executeUpdate();
                try (ResultSet rs = ps.getGeneratedKeys())
                {
                    rs.next();
                    return new String[] { "0", rs.getString(1) };
                }
            }
        case "审批":
            if (update(c, "update 定点代巡申请 set ShenPiRen=?, ShenPiRenDaiMa=?, ShenPiJieGuo=?, ShenPiYiJian=?, ShenPiShiJian=?"
                    + " where DaiXunShenQingHao=? and ShenPiJieGuo is null", r.getString("shenpiren"), r.getString("shenpirendaima"),
                    r.getString("shenpijieguo"), r.getString("shenpiyijian"), sNow, r.getString("daixunshenqinghao")) == 0)
                return new String[] { "3", "该申请不存在或已审批" };
            return new String[] { "0", "" };
        case "确认":
        {
            String sId = r.getString("daixunshenqinghao");
            if (update(c, "update 定点代巡申请 set QueRenRen=?, QueRenJieGuo=?, QueRenYiJian=?, QueRenShiJian=?"
                    + " where DaiXunShenQingHao=? and ShenPiJieGuo='通过' and QueRenJieGuo is null", r.getString("querenren"),
                    r.getString("querenjieguo"), r.getString("querenyijian"), r.getString("querenshijian"), sId) == 0)
                return new String[] { "3", "该申请未审批通过或已确认" };
            if ("同意".equals(r.getString("querenjieguo")))
                try (PreparedStatement ps = bind(c.prepareStatement("select DaiXunRenDaiMa, DaiXunRen, ShenQingRenDaiMa, DaiXunKaiShiShiJian,"
                        + " DaiXunJieShuShiJian from 定点代巡申请 where DaiXunShenQingHao=?"), sId); ResultSet rs = ps.executeQuery())
                {
                    rs.next();
                    update(c, "update 定点巡查任务 set XunChaYuanBianHao=?, XunChaYuan=? where XunChaYuanBianHao=? and WanChengZhuangTai is null"
                            + " and JiHuaKaiShiShiJian between ? and ?", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
                }
            return new String[] { "0", "" };
        }
        default:
            return new String[] { "1", "未知的申请类型" };
        }
    }

    /** A check-in report [{"dingdianxuncha": {...}, "att": [...]}] completes its task. */
    static void checkIn(Connection c, String sParam) throws SQLException
    {
        JSONArray a = JSON.parseArray(sParam);
        JSONObject x = a == null || a.isEmpty() ? null : a.getJSONObject(0).getJSONObject("dingdianxuncha");
        if (x != null)
            update(c, "update 定点巡查任务 set WanChengZhuangTai=?, WanChengShiJian=?, XunChaJieGuo=?, XunChaQingKuang=?, QianDaoJingDu=?,"
                    + " QianDaoWeiDu=? where LiuShuiHao=?", x.getString("wanchengzhuangtai"), x.getString("wanchengshijian"),
                    x.getString("xunchajieguo"), x.getString("xunchaqingkuang"), x.getDouble("qiandaojingdu"), x.getDouble("qiandaoweidu"),
                    x.getString("liushuihao"));
    }

    private static int update(Connection c, String sSQL, Object... args) throws SQLException
    {
        try (PreparedStatement ps = c.prepareStatement(sSQL))
        {
            return bind(ps, args).executeUpdate();
        }
    }

    private static PreparedStatement bind(PreparedStatement ps, Object... args) throws SQLException
    {
        for (int i = 0; i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        return ps;
    }
}
