/*
 * Tests the fixed-point task screen on its own. Before each test, start creates a fresh server
 * and, on a free port, a SOAP service over the same database, then writes params.json pointing the
 * web-service URL at that port and loads it through AccountTools. Each test builds the task screen
 * directly from an intent carrying task 1's fields, without the list, and reads the results back
 * from the SOAP service's database. stop finishes the kernel and closes both servers after every
 * test.
 */
package welnonor.com.gktapp.pointxuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.lib.PublicTools;
import start.StartApp;

/** Fixed-point check-in against the stand-in BPower server and the SOAP stand-in on its data. */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest {
    private BPowerStandInServer server;
    private SoapStandIn soap;

    @Before
    public void start() throws Exception {
        server = new BPowerStandInServer(0, new File("stubs/server/bpower"));
        int port;
        // Binding port 0 yields a free port; the socket is closed again so the SOAP service can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The SOAP service works on the server's database, so it sees the seeded tasks and its
        // writes land there.
        soap = new SoapStandIn(port, server.getDB());
        File params = new File(PublicTools.PATH_BPOWER + "params.json");
        params.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(params)) {
            // The URL points at the port chosen above; the file must exist before loadParams reads
            // it.
            out.write(("[{\"webServiceFinalURL\":\"http://127.0.0.1:" + port + "/EventService.asmx\",\"webServiceNSURL\":"
                    + "\"http://tempuri.org/\",\"webServiceUser\":\"zhangsan\",\"webServicePassword\":\"123456\",\"retryCount\":1}]")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Loads the file just written; the test stops here if loading returns false.
        assertTrue(AccountTools.getInstance().loadParams(RuntimeEnvironment.getApplication()));
        // Resets the static token, which would otherwise carry over from one test to the next in
        // the same JVM.
        PublicTools.WSERVICETOKEN = "";
    }

    @After
    public void stop() throws Exception {
        ClientKernel.finish();
        server.close();
        soap.close();
    }

    /**
     * Starts a kernel on the server's port, logs in with the IMSI and checks that it maps to the
     * expected user number.
     */
    private void logIn(String imsi, String userNum) throws Exception {
        BPowerKernel kernel = StartApp.startKernel(server.getPort());
        StartApp.logIn(kernel, imsi);
        assertEquals(userNum, kernel.getUserNum());
    }

    /**
     * Returns the first column of the first row, or null when the query finds no rows.
     */
    private String soapValue(String sql) throws Exception {
        try (PreparedStatement ps = soap.getDB().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private CaiJi_XunCha_Event openTask1() {
        // QueryData is an array of "key!@!value" pairs: task 1 with its source, object type,
        // address and target coordinates.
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
        // Accepting the request for the one required photo starts the camera once the looper
        // idles.
        confirmLatestDialog(); // 请拍摄必需的照片
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.playCamera(act);

        act.findViewById(R.id.commit_btn).performClick();
        confirmLatestDialog();
        // The task is completed by the SOAP upload, so its state is read from the SOAP database.
        waitUntil(() -> "已完成".equals(soapValue("select WanChengZhuangTai from 定点巡查任务 where LiuShuiHao=1")));
        String report = soapValue("select 内容 from 巡查记录 where 类型='DingDianXunCha'");
        // A JPEG begins with the bytes FF D8 FF, which base64 encodes as "/9j/", so the report
        // carries the photo's bytes inline.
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
        // Commit is refused before any upload, with 0 photos taken and 1 still needed.
        assertEquals("请拍摄必需的照片：已拍0张仍需要1张", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // No record of any type shows that nothing reached the SOAP service.
        assertNull(soapValue("select 内容 from 巡查记录"));
    }
}
