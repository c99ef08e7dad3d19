package welnonor.com.gktapp.pointxuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import soap.SoapStandIn;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.common.activity.CommonQueryDetailsActivity;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.pointxuncha.replaceprowl.ReplaceProwlActivity;
import start.StartApp;

/** Fixed-point check-in and substitute patrol against the stand-in BPower server and the SOAP stand-in on its data. */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest {
    private BPowerStandInServer server;
    private SoapStandIn soap;

    @Before
    public void start() throws Exception {
        server = new BPowerStandInServer(0, new File("stubs/server/bpower"));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        soap = new SoapStandIn(port, server.getDB());
        File params = new File(PublicTools.PATH_BPOWER + "params.json");
        params.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(params)) {
            out.write(("[{\"webServiceFinalURL\":\"http://127.0.0.1:" + port + "/EventService.asmx\",\"webServiceNSURL\":"
                    + "\"http://tempuri.org/\",\"webServiceUser\":\"zhangsan\",\"webServicePassword\":\"123456\",\"retryCount\":1}]")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(AccountTools.getInstance().loadParams(RuntimeEnvironment.getApplication()));
        PublicTools.WSERVICETOKEN = "";
    }

    @After
    public void stop() throws Exception {
        ClientKernel.finish();
        server.close();
        soap.close();
    }

    private void logIn(String imsi, String userNum) throws Exception {
        BPowerKernel kernel = StartApp.startKernel(server.getPort());
        StartApp.logIn(kernel, imsi);
        assertEquals(userNum, kernel.getUserNum());
    }

    private String soapValue(String sql) throws Exception {
        try (PreparedStatement ps = soap.getDB().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private CaiJi_XunCha_Event openTask1() {
        Intent task = new Intent(RuntimeEnvironment.getApplication(), CaiJi_XunCha_Event.class).putExtra("QueryData", new String[] {
                "_id!@!1", "流水号!@!1", "任务来源!@!管理对象", "巡查对象类型!@!重点单位", "巡查任务地址!@!东门路1号", "目标经度!@!113.95", "目标纬度!@!22.54" });
        CaiJi_XunCha_Event act = Robolectric.buildActivity(CaiJi_XunCha_Event.class, task).setup().get();
        ((EditText) act.findViewById(R.id.miaoshu_edit)).setText("油站周边无异常");
        return act;
    }

    @Test
    public void checkInWithPhotoCompletesTheTask() throws Exception {
        logIn("460001234567890", "1003");
        CaiJi_XunCha_Event act = openTask1();
        act.findViewById(R.id.camera_btn).performClick();
        confirmLatestDialog(); // 请拍摄必需的照片
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.playCamera(act);

        act.findViewById(R.id.commit_btn).performClick();
        confirmLatestDialog();
        waitUntil(() -> "已完成".equals(soapValue("select WanChengZhuangTai from 定点巡查任务 where LiuShuiHao=1")));
        String report = soapValue("select 内容 from 巡查记录 where 类型='DingDianXunCha'");
        assertTrue(report, report.contains(".jpg\"") && report.contains("\"byte\":\"/9j/")); // the camera's JPEG
        assertEquals("油站周边无异常", soapValue("select XunChaQingKuang from 定点巡查任务 where LiuShuiHao=1"));
    }

    @Test
    public void checkInWithoutPhotoIsRefused() throws Exception {
        logIn("460001234567890", "1003");
        CaiJi_XunCha_Event act = openTask1();
        act.findViewById(R.id.commit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请拍摄必需的照片：已拍0张仍需要1张", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertNull(soapValue("select 内容 from 巡查记录"));
    }

    @Test
    public void substituteRequestIsApprovedAndConfirmed() throws Exception {
        logIn("460001234567890", "1003");
        StaticValue.suoshuzhongdui = "第一网格站"; // set by the main screen from query 10011
        ReplaceProwlActivity apply = Robolectric.buildActivity(ReplaceProwlActivity.class).setup().get();
        final RecyclerView persons = (RecyclerView) apply.findViewById(R.id.contactor_rcv);
        waitUntil(() -> persons.getAdapter() != null && persons.getAdapter().getItemCount() == 2);
        persons.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        persons.layout(0, 0, 480, 800);
        persons.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) apply.findViewById(R.id.reason_edit)).setText("家中有事");
        apply.findViewById(R.id.replaceprowl_btn).performClick();
        confirmLatestDialog();
        waitUntil(() -> soapValue("select DaiXunRenDaiMa from 定点代巡申请") != null);
        assertEquals("1001", soapValue("select DaiXunRenDaiMa from 定点代巡申请 where ShenQingRenDaiMa='1003'"));

        // the squad's approver lists the request (10162) and approves it
        answer("w006060", "提交", null);
        waitUntil(() -> "通过".equals(soapValue("select ShenPiJieGuo from 定点代巡申请")));

        // the substitute, 王五, sees it (10163) and agrees
        logIn("460001234567811", "1001");
        answer("w006061", "同意代巡", "可以");
        waitUntil(() -> "同意".equals(soapValue("select QueRenJieGuo from 定点代巡申请")));
        assertEquals("可以", soapValue("select QueRenYiJian from 定点代巡申请"));
    }

    /** Opens a request list, its first row, and presses the form's button, with an opinion if given. */
    private void answer(String callType, String buttonText, String opinion) throws Exception {
        CommonQueryDetailsActivity list = Robolectric.buildActivity(CommonQueryDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("calltype://" + callType))).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.query_lv);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View form = list.findViewById(R.id.base_content);
        if (opinion != null) {
            find(form, EditText.class, null).setText(opinion);
        }
        find(form, Button.class, buttonText).performClick();
        confirmLatestDialog();
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
