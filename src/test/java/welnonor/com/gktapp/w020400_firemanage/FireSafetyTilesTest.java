package welnonor.com.gktapp.w020400_firemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;
import java.sql.PreparedStatement;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.map.e511.Map_Show_Activity;

/** The menu's fire-safety tiles as the seeded phone's 张三 (1003) reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class FireSafetyTilesTest {
    private static ListView rows(Activity act, int id) throws Exception {
        final ListView lv = (ListView) act.findViewById(id);
        assertTrue(StartApp.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        return lv;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** 消防安全任务查询's list of the user's checks of today; its row 0 is the pull header. */
    private static ListView todaysChecks() throws Exception {
        Activity search = StartApp.openModule(StartApp.SEEDED_IMSI, "w020413");
        search.findViewById(R.id.search_btn).performClick(); // the range is today
        return rows(search, R.id.lv_list_plan);
    }

    /** The detail of a row of that list. */
    private static Activity openRow(ListView lv, int row) throws Exception {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        return StartApp.startActivity(shadowOf((Activity) lv.getContext()).getNextStartedActivity());
    }

    @Test
    public void taskSearchTileFindsTodaysChecksOfTheUser() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity detail = openRow(todaysChecks(), 1);
            assertEquals("RW20261205001消防安全任务", text(detail, R.id.comm_title_tv));
            assertEquals("FS00000000001", text(detail, R.id.bianhao_tv));
            assertTrue(StartApp.idleUntil(() -> "灭火器过期".equals(text(detail, R.id.xunchamiaoshu_tv)))); // the check the row names
        }
    }

    @Test
    public void handlingListTileListsFailedChecksAwaitingEnforcement() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            ListView lv = rows(StartApp.openModule(StartApp.SEEDED_IMSI, "w020408"), R.id.c040_lvxinxixiangqing);
            assertEquals(1, lv.getAdapter().getCount());
            Activity list = (Activity) lv.getContext();
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Activity handling = StartApp.startActivity(shadowOf(list).getNextStartedActivityForResult().intent);
            assertEquals("FS00000000001", text(handling, R.id.bianhao_tv));
            ((EditText) handling.findViewById(R.id.miaoshu_edit)).setText("已断水断电");
            handling.findViewById(R.id.commit_btn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(StartApp.idleUntil(() -> StartApp.dbValue("select 处置描述 from 消防纳管任务检查表 where 是否处置='1'") != null));
            assertEquals("已断水断电", StartApp.dbValue("select 处置描述 from 消防纳管任务检查表 where 是否处置='1'"));
        }
    }

    @Test
    public void reviewTileListsPersonChangesToReview() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            ListView lv = rows(StartApp.openModule(StartApp.SEEDED_IMSI, "w020407"), R.id.listview);
            assertEquals(1, lv.getAdapter().getCount());
            assertEquals("陈一", ((JSONObject) lv.getAdapter().getItem(0)).getString("姓名"));
        }
    }

    @Test
    public void reportAddressButtonFillsTheAddressOfThePlaceAtTheFix() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity report = StartApp.openModule(StartApp.SEEDED_IMSI, "w006201");
            ViewGroup row = (ViewGroup) StartApp.find(report.findViewById(android.R.id.content), TextView.class, "*发生地址").getParent();
            ViewGroup box = (ViewGroup) row.getChildAt(1); // the field and its button
            String[][] fixes = { { "113.949", "22.54", "东门广场" }, { "113.925", "22.5159", "南门路1号" } }; // 100 m west, 100 m north
            for (int i = 0; i < fixes.length; i++) {
                String[] fix = fixes[i];
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLongitude(Double.parseDouble(fix[0]));
                l.setLatitude(Double.parseDouble(fix[1]));
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(Duration.ofHours(i + 1).toNanos()); // fixes an hour apart: each one reaches the app
                shadowOf((LocationManager) report.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
                shadowOf(Looper.getMainLooper()).idle();
                box.getChildAt(1).performClick();
                assertTrue(StartApp.idleUntil(() -> fix[2].equals(((EditText) box.getChildAt(0)).getText().toString())));
            }
        }
    }

    @Test
    public void taskAddressButtonOpensTheMapAtTheBuilding() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            ListView lv = todaysChecks();
            String[] at = { "113.975,22.585", "113.925,22.515" }; // 东门公寓's check, then 南门大厦's
            for (int row = 1; row <= 2; row++) {
                Activity detail = openRow(lv, row);
                detail.findViewById(R.id.address_icon).performClick();
                waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
                Intent map = shadowOf(detail).getNextStartedActivity();
                assertEquals(Map_Show_Activity.class.getName(), map.getComponent().getClassName());
                assertEquals(at[row - 1], map.getDoubleExtra("lng", 0) + "," + map.getDoubleExtra("lat", 0));
            }
        }
    }

    @Test
    public void taskAddressThatNoPlaceHoldsOpensNothing() throws Exception {
        try (Closeable c = StartApp.startStandIns();
                PreparedStatement ps = StartApp.server().getDB().prepareStatement("update 楼栋信息 set 楼栋经度=null, 楼栋纬度=null where 建筑物编码=?")) {
            ps.setString(1, "FS00000000010"); // 南门大厦's position is not recorded
            ps.executeUpdate();
            Activity detail = openRow(todaysChecks(), 2);
            detail.findViewById(R.id.address_icon).performClick();
            Thread.sleep(1000); // the lookup's thread has started
            waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("RPCThreadExecutor.run")));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }
}
