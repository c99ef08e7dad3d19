package welnonor.com.gktapp.xuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;
import java.sql.Statement;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.ItemizedOverlay;
import com.oblerio.android.maps.MapView;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

/** The patrol plan list (query 10006) from its menu tile; a plan opens its events, and 全部 every event, whose rows take a step, or those of a 社区. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class QueryPlanActivityTest {

    @Test
    public void todaysPlansAreListedAndOpenTheirEvents() throws Exception {
        try (Closeable c = StartApp.startStandIns(); Statement st = StartApp.server().getDB().createStatement()) {
            st.executeUpdate("update 事件 set 经度='113.95654', 纬度='22.54321' where instid=3"); // reported with five decimals
            st.executeUpdate("insert into 组织 values ('0102', '第二网格站', '01')"); // a second 社区 of 张三's street, with that event
            st.executeUpdate("update 事件 set 组织编号='0102' where instid=3");
            st.executeUpdate("insert into 巡查计划 (计划编号, 计划名称, 巡查人员, 巡查日期) values ('P003', '明天的巡查', 'zhangsan', dateadd(day, 1, current_date))"); // tomorrow's: not listed
            Activity act = StartApp.openModule(StartApp.SEEDED_IMSI, "w006207");
            act.findViewById(R.id.c001_bchaxun).performClick(); // today's range, which the spinner has set
            ListView list = (ListView) act.findViewById(R.id.lv_list_plan);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
            int pos = list.getHeaderViewsCount();
            assertTrue(list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0));
            Intent events = shadowOf(act).getNextStartedActivity();
            assertEquals("calltype://综合巡查事件查询.xml", events.getDataString());
            assertEquals("P001", events.getStringExtra("PlanId"));

            Activity planEvents = StartApp.startActivity(events); // the plan's events, then 全部: every event (10008)
            waitUntil(() -> planEvents.findViewById(R.id.fujin_lv) != null && ((ListView) planEvents.findViewById(R.id.fujin_lv)).getAdapter() != null
                    && ((ListView) planEvents.findViewById(R.id.fujin_lv)).getAdapter().getCount() > 2); // its rows, a header and a footer
            assertEquals(View.VISIBLE, planEvents.findViewById(R.id.all_btn).getVisibility());
            planEvents.findViewById(R.id.all_btn).performClick();
            Activity all = StartApp.startActivity(shadowOf(planEvents).getNextStartedActivity());
            TextView title = (TextView) all.findViewById(R.id.comm_title_tv);
            waitUntil(() -> "全部事件(3单)".equals(title.getText().toString()));
            ListView rows = (ListView) all.findViewById(R.id.lv_list);
            for (int instid : new int[] { 3, 1 }) { // a step on two events: SJ20261203001 (C), then SJ20261201001 (A)
                filter(all, 1, instid == 3 ? 3 : 1, "全部"); // 城市管理; C, A
                waitUntil(() -> "全部事件(1单)".equals(title.getText().toString()));
                int row = rows.getHeaderViewsCount();
                rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
                Intent open = shadowOf(all).getNextStartedActivity();
                assertEquals("calltype://事件处理.xml?action=确认", open.getDataString()); // the query xml's 处理环节xml
                Activity form = StartApp.startActivity(new Intent(open)); // a copy: the list takes its result for the intent it started
                View root = form.findViewById(android.R.id.content);
                waitUntil(() -> StartApp.find(root, EditText.class, null) != null);
                if (instid == 3) { // 地图: the pin at its reported position, with all the digits
                    StartApp.find(root, TextView.class, "地图").performClick();
                    MapView map = (MapView) StartApp.startActivity(shadowOf(form).getNextStartedActivity()).findViewById(R.id.mapview);
                    GeoPoint pin = ((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getPoint();
                    assertEquals(113.95654, pin.getLongitudeE6() / 1e6, 1e-6);
                    assertEquals(22.54321, pin.getLatitudeE6() / 1e6, 1e-6);
                }
                StartApp.find(root, EditText.class, null).setText("已到场处理" + instid); // 处理意见
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the form refuses submits within 3 s of start
                StartApp.find(root, TextView.class, "提交").performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                waitUntil(() -> ("已到场处理" + instid).equals(StartApp.dbValue("select 内容 from 事件流转 where 环节='确认' and instid=" + instid)));
                waitUntil(() -> "数据已成功提交！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle(); // the tip's OK closes the form with its result
                shadowOf(all).receiveResult(open, shadowOf(form).getResultCode(), null);
                assertEquals("全部事件(0单)", title.getText().toString()); // the handled row leaves the list
            }
            filter(all, 0, 0, "第二网格站"); // every event of one 社区, then of the other
            waitUntil(() -> "全部事件(1单)".equals(title.getText().toString()));
            filter(all, 0, 0, "第一网格站");
            waitUntil(() -> "全部事件(2单)".equals(title.getText().toString()));
        }
    }

    @Test
    public void aFailedQueryIsShown() throws Exception {
        try (Closeable c = StartApp.startStandIns(); Statement st = StartApp.server().getDB().createStatement()) {
            st.executeUpdate("delete from 移动查询 where QryID=10006"); // the server knows no plan list
            Activity act = StartApp.openModule(StartApp.SEEDED_IMSI, "w006207");
            act.findViewById(R.id.c001_bchaxun).performClick();
            waitUntil(() -> "获取计划列表失败！".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** The list's filter, once the areas of the user's street (10152) are in: a service and an ABC type by position, a 社区 by name. */
    @SuppressWarnings("unchecked")
    private static void filter(Activity all, int service, int abc, String shequ) throws Exception {
        Dialog old = ShadowDialog.getLatestDialog();
        all.findViewById(R.id.category_btn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().findViewById(R.id.ABCType_spinner) != null);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.service_spinner)).setSelection(service);
        ((Spinner) filter.findViewById(R.id.ABCType_spinner)).setSelection(abc);
        Spinner shequs = (Spinner) filter.findViewById(R.id.shequ_spinner);
        shequs.setSelection(((ArrayAdapter<String>) shequs.getAdapter()).getPosition(shequ));
        filter.findViewById(R.id.confirm).performClick();
    }
}
