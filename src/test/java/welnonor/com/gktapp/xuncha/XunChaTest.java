/*
 * Robolectric tests of the patrol screen C020_XunChaActivity, driven by calling the Java object
 * its web view registers as "webViewObject" directly, in place of the page's JavaScript. Three
 * tests run inside StartApp.startStandIns() and read the seeded data through StartApp.dbValue. The
 * last test builds its own BPowerStandInServer through logIn and reads it with value, so stop has
 * to close that server. Positions reach the app only through moveTo, which simulates a GPS fix on
 * the shadow LocationManager. Background work is awaited by polling with waitUntil, except where
 * the patrol service's collection period calls for real sleeps.
 */
package welnonor.com.gktapp.xuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.bpgmsg.SavePositionService;
import start.ShadowSaxXml;
import start.StartApp;

/** A GPS patrol started on the patrol page, with the phone's positions set through the location manager; the page's plan picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class XunChaTest {
    private Application app;
    private LocationManager lm;
    private BPowerStandInServer server;

    @After
    public void stop() throws Exception {
        ClientKernel.finish();
        if (server != null) // the start's stand-ins close themselves
            server.close();
    }

    /**
     * Stamps the fix with the current wall-clock time, then idles the main looper so any work the
     * fix queued on the main thread has run before the caller continues.
     */
    private void moveTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first column of the first row, or null when the query finds no row. It reads
     * server directly, so it can be used only after logIn has set it.
     */
    private String value(String sql) throws Exception {
        try (PreparedStatement ps = server.getDB().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Starts the screen that this one opened last. */
    private static Activity opened(Activity from) throws Exception {
        // peekNextStartedActivity waits without consuming the intent, and getNextStartedActivity
        // then removes it from the queue. A second call therefore sees the next screen that was
        // started, which is how opened(opened(act)) reaches a screen started by another.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return StartApp.startActivity(shadowOf(from).getNextStartedActivity());
    }

    /** The rows of an event list, once it has them. */
    private static String rows(Activity list) throws Exception {
        // The adapter's count includes header and footer views, so only positions between them are
        // read. For example, with 1 header, 3 rows and 0 footers the count is 4, and i runs 1..3.
        // Items are joined with no separator, so callers can only test with contains.
        waitUntil(() -> list.findViewById(R.id.fujin_lv) != null && ((ListView) list.findViewById(R.id.fujin_lv)).getAdapter() != null);
        ListView lv = (ListView) list.findViewById(R.id.fujin_lv);
        String s = "";
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++)
            s += lv.getAdapter().getItem(i);
        return s;
    }

    @Test
    public void patrolListsNearbyEventsOfATypeAndReportsOne() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            C020_XunChaActivity act = (C020_XunChaActivity) StartApp.openModule(StartApp.SEEDED_IMSI, "w020100");
            app = RuntimeEnvironment.getApplication();
            lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            moveTo(22.54, 113.95); // at the open 城市管理 event SJ20261201001; the 消防安全 one is 1 km west
            waitUntil(() -> act.webView != null);
            // Methods on this object stand in for the page's buttons, such as the start button, a
            // category click or a plan pick.
            C020_XunChaActivity.XunChaObject page = (C020_XunChaActivity.XunChaObject) shadowOf(act.webView).getJavascriptInterface("webViewObject");
            page.webViewStartClick();
            // Order matters: the first getLatestAlertDialog is the power-saving hint, and
            // confirming it opens the question whose positive button the next line presses.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_confirm).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The patrol has started only once a plan has a start time. Its number then ties the
            // reported event to this patrol.
            waitUntil(() -> StartApp.dbValue("select 计划编号 from 巡查计划 where 开始时间 is not null") != null);
            String plan = StartApp.dbValue("select 计划编号 from 巡查计划 where 开始时间 is not null");

            page.webViewClick("城管");
            String near = rows(opened(act));
            assertTrue(near.contains("SJ20261201001") && !near.contains("SJ20261202001"));

            page.webViewClick("公安"); // none nearby: straight to the form, with 公安's category
            Activity form = opened(opened(act));
            assertEquals("calltype://事件上报.xml/公安?action=上报", form.getIntent().getDataString());
            View root = form.findViewById(android.R.id.content);
            waitUntil(() -> StartApp.find(root, TextView.class, "治安隐患") != null);
            StartApp.find(root, EditText.class, null).setText("出租屋住人过多");
            StartApp.find(root, EditText.class, "").setText("东门");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the form refuses submits within 3 s of start
            StartApp.find(root, TextView.class, "提交").performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Polled because the report is stored in the background after the confirm. The plan
            // condition proves the event was filed under the running patrol.
            waitUntil(() -> StartApp.dbValue("select 案件编号 from 事件 where 业务类型='公安' and 描述='出租屋住人过多' and 计划编号='" + plan + "'") != null);
            // Both columns are joined with a space so one assertion checks the item number and the
            // ABC type together.
            assertEquals("SX010 B", StartApp.dbValue("select 事项编号 || ' ' || ABC类型 from 事件 where 描述='出租屋住人过多'"));

            page.webViewClick("查看事件");
            assertTrue(rows(opened(act)).contains(StartApp.dbValue("select 案件编号 from 事件 where 描述='出租屋住人过多'")));
        }
    }

    /**
     * Port 0 lets the system pick a free port, which getPort then passes to the kernel. Location
     * permissions and the enabled GPS provider are set before the kernel starts, so the app's
     * location code can receive fixes.
     */
    private BPowerKernel logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        server = new BPowerStandInServer(0, new File("stubs/server/bpower"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BPowerKernel kernel = StartApp.startKernel(server.getPort());
        StartApp.logIn(kernel, "460001234567890");
        return kernel;
    }

    @Test
    public void pickingASecondPlanShowsItsTimes() throws Exception {
        try (Closeable c = StartApp.startStandIns(); Statement st = StartApp.server().getDB().createStatement()) {
            st.executeUpdate("update 巡查计划 set 开始时间='2026-12-14 08:00:00', 结束时间='2026-12-14 09:30:00' where 计划编号='P002'"); // patrolled this morning
            C020_XunChaActivity act = (C020_XunChaActivity) StartApp.openModule(StartApp.SEEDED_IMSI, "w020100");
            waitUntil(() -> act.webView != null); // with today's plans: 新默认计划, P001, P002
            C020_XunChaActivity.XunChaObject page = (C020_XunChaActivity.XunChaObject) shadowOf(act.webView).getJavascriptInterface("webViewObject");
            page.webViewSelect("1");
            page.webViewSelect("2");
            shadowOf(Looper.getMainLooper()).idle(); // the page is told the picked plan's start, then its end
            // Only the last loaded URL is checked, so this proves that the end time of plan 2,
            // P002, was the final call.
            assertEquals("javascript:setJieshushijian('2026-12-14 09:30:00')", shadowOf(act.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void aPlanWithCheckInPointsLeftStartsAndEndsUnderAConfiguredEndTime() throws Exception {
        try (Closeable c = StartApp.startStandIns(); Statement st = StartApp.server().getDB().createStatement()) {
            st.executeUpdate("insert into 参数 values ('全局参数', '巡查结束时间', '23:59', NULL)");
            C020_XunChaActivity act = (C020_XunChaActivity) StartApp.openModule(StartApp.SEEDED_IMSI, "w020100");
            waitUntil(() -> act.webView != null);
            shadowOf(act.webView).getWebViewClient().onPageFinished(act.webView, null); // the loaded page sets the end timer
            C020_XunChaActivity.XunChaObject page = (C020_XunChaActivity.XunChaObject) shadowOf(act.webView).getJavascriptInterface("webViewObject");
            page.webViewSelect("1"); // P001, whose 东门 is not checked in
            shadowOf(Looper.getMainLooper()).idle();
            page.webViewStartClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_confirm).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Stopping is valid only after the start has been stored, so the test waits for P001's
            // start time.
            waitUntil(() -> StartApp.dbValue("select 开始时间 from 巡查计划 where 计划编号='P001'") != null);
            page.webViewStopClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> act.isFinishing());
            // Status 2 here, with 东门 still unchecked, contrasts with status 1 in the last test,
            // where the new plan has no points left.
            assertEquals("2", StartApp.dbValue("select 计划状态 from 巡查计划 where 计划编号='P001' and 结束时间 is not null"));
        }
    }

    @Test
    public void positionsAreReportedAndThePatrolSendsThoseInsideItsWindow() throws Exception {
        final BPowerKernel kernel = logIn();
        // Set before the reporter starts, so the fix it saves has exactly these coordinates.
        moveTo(22.895, 114.0);
        // the position reporter, as the main screen's alarm starts it
        Robolectric.buildService(SavePositionService.class).create().startCommand(0, 1);
        // Matching on exact coordinates ensures the row came from this fix, not from seed data.
        waitUntil(() -> value("select 用户编号 from 用户位置 where 来源='保存位置' and 纬度=22.895 and 经度=114.0") != null);
        assertEquals("1003", value("select 用户编号 from 用户位置 where 来源='保存位置'"));

        // setup() takes the activity through create, start and resume, so its web view gets built.
        final C020_XunChaActivity act = Robolectric.buildActivity(C020_XunChaActivity.class).setup().get();
        waitUntil(() -> act.webView != null);
        // the page's start button, then the power-saving hint and the question
        final C020_XunChaActivity.XunChaObject page = (C020_XunChaActivity.XunChaObject) shadowOf(act.webView).getJavascriptInterface("webViewObject");
        page.webViewStartClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        String plan = value("select 计划编号 from 巡查计划 where 开始时间 is not null");
        // The start report carries the last fix, 22.895,114.0, filed under the new plan.
        assertEquals("22.895,114.0", value("select 纬度 || ',' || 经度 from 用户位置 where 来源='上报GPS' and 计划编号='" + plan + "'"));

        // the patrol service collects a position each 全局参数.计算周期 (5 s) and sends them when its alarm starts it
        shadowOf(app).getNextStartedService();
        // The first started service in the queue is skipped. The second must be the patrol
        // service, as the next line asserts.
        Intent patrol = shadowOf(app).getNextStartedService();
        assertEquals(C020_XunChaService.class.getName(), patrol.getComponent().getClassName());
        ServiceController<C020_XunChaService> service = Robolectric.buildService(C020_XunChaService.class, patrol).create().startCommand(0, 1);
        // 7 s exceeds one 5 s period, so at least one fix at 22.895 is collected before the move.
        Thread.sleep(7000);
        moveTo(22.905, 114.0); // 1.1 km on, past the service's window (latitude below 22.9)
        // Another 6 s lets a period pass with the new fix. The second startCommand (startId 2)
        // then plays the alarm that triggers the send.
        Thread.sleep(6000);
        service.startCommand(0, 2);
        waitUntil(() -> {
            // Resets the kernel's background-task countdown on every poll, before checking whether
            // the batch has arrived.
            kernel.setBGTaskCountdown(0);
            return value("select 纬度 from 用户位置 where 来源='批量上报GPS'") != null;
        });
        // Without this pause the following queries could see only part of the batch.
        Thread.sleep(1000); // the stand-in stores a report's positions one by one
        assertEquals(plan, value("select distinct 计划编号 from 用户位置 where 来源='批量上报GPS'"));
        // A count of "0" means every sent position is the one inside the window, so the 22.905 fix
        // was not sent.
        assertEquals("0", value("select count(*) from 用户位置 where 来源='批量上报GPS' and (纬度<>22.895 or 经度<>114.0)"));
        service.destroy();

        // ending it: the new plan has no check-in points left, so it is done (计划状态 1)
        page.webViewStopClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> act.isFinishing());
        assertEquals("1", value("select 计划状态 from 巡查计划 where 计划编号='" + plan + "' and 结束时间 is not null"));
    }
}
