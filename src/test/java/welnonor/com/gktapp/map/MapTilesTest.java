/*
 * Drives the query form behind the main menu's map tile through Robolectric, with the seeded phone
 * logged in against the servers that StartApp starts. form opens the tile and waits until the
 * street spinner has been filled. list confirms the form, feeds the form's result back into main
 * by hand and starts the list activity that main launches in response. rows flattens that list
 * into one string for a single assertEquals: its title, each JSON row's shown labels and any raw
 * fields asked for. Every check calls form again, because list uses up the query activity it
 * confirms.
 */
package welnonor.com.gktapp.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

/** The menu's map tile as the seeded phone reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class MapTilesTest {
    @Test
    public void queryTileListsThePersonsAndTheEventsItFindsOrNoneAndOpensARow() throws Exception {
        // Everything runs inside the try so that c is closed even when an assertion fails.
        try (Closeable c = StartApp.startStandIns()) {
            StartApp.playPhone(StartApp.SEEDED_IMSI);
            Activity main = StartApp.openMain(StartApp.launch());
            Activity query = form(main);
            assertEquals("市综合管理中心", ((Spinner) query.findViewById(R.id.man_street_spinner)).getItemAtPosition(0)); // 10032
            assertEquals("第一网格站", ((Spinner) query.findViewById(R.id.man_shequ_spinner)).getItemAtPosition(0));
            // Three position reports are written straight into the server's database: two for user
            // 1003 and one for 1001. Only the later report of 1003 shows up below, digits intact,
            // so the tile keeps the latest report per user at full precision.
            try (Statement st = StartApp.server().getDB().createStatement()) {
                st.executeUpdate("insert into 用户位置 (用户编号, 经度, 纬度, 上报时间) values ('1003', 113.9, 22.5, '2026-12-14 08:00:00'),"
                        + " ('1003', 113.95654, 22.54321, '2026-12-14 09:00:00'), ('1001', 114.0, 22.6, '2026-12-14 09:00:00')");
            }
            ((EditText) query.findViewById(R.id.man_username_edit)).setText("张三");
            // A single person row is expected, so the typed name filters out user 1001. The last
            // two entries come from rows' field arguments and are read from the row's JSON, not
            // from its labels.
            assertEquals("[管控通实时人员, 姓名: 张三, 人员类型: 网格员, 社区: 第一网格站, 上报时间: 2026-12-14 09:00:00, 经度=113.95654, 纬度=22.54321]",
                    rows(main, query, "经度", "纬度")); // the position with all its digits

            query = form(main);
            query.findViewById(R.id.event_tab).performClick();
            ((Spinner) query.findViewById(R.id.event_type_spinner)).setSelection(2); // 消防
            // Only the event matching the chosen type comes back, and the list title names that
            // type.
            assertEquals("[实时消防安全事件, 案件编号: SJ20261202001, 业务类型: 消防安全, 地点: 西门商铺, 状态: 处理中]", rows(main, query));

            query = form(main);
            query.findViewById(R.id.event_tab).performClick();
            ((Spinner) query.findViewById(R.id.event_status_spinner)).setSelection(1); // 未处理: the stand-in's 待处理
            // The type is left at its first entry, so the title reads 实时全部事件 and the status filter
            // alone narrows the list to one event.
            assertEquals("[实时全部事件, 案件编号: SJ20261201001, 业务类型: 城市管理, 地点: 东门广场, 状态: 待处理]", rows(main, query));

            query = form(main);
            query.findViewById(R.id.event_tab).performClick();
            Activity list = list(main, query);
            ListView rows = (ListView) list.findViewById(R.id.query_lv);
            // The adapter fills after the list opens, so the test polls before clicking position 1
            // with id 1.
            assertTrue(StartApp.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1));
            rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
            assertEquals("查询详情", ((TextView) list.findViewById(R.id.comm_title_tv)).getText().toString()); // a row's detail

            query = form(main);
            ((EditText) query.findViewById(R.id.man_username_edit)).setText("无此人");
            // A name that matches no one makes the list show its tip view instead of rows. The tip
            // is polled because the result arrives after the list has opened.
            TextView tip = (TextView) list(main, query).findViewById(R.id.tip_title);
            assertTrue(StartApp.idleUntil(tip::isShown));
            assertEquals("暂无数据", tip.getText().toString());
        }
    }

    /** The query form from the menu's tile, once its streets and communities are in. */
    public static Activity form(Activity main) throws Exception {
        Activity query = StartApp.openTile(main, "w020501");
        // The spinners are filled after the activity opens, so callers get the form only once the
        // street spinner has at least one entry.
        assertTrue(StartApp.idleUntil(() -> ((Spinner) query.findViewById(R.id.man_street_spinner)).getCount() > 0));
        return query;
    }

    /** Confirms the query form; the menu hands its query to the list, which it opens. */
    private static Activity list(Activity main, Activity query) throws Exception {
        query.findViewById(R.id.confirm).performClick();
        // Robolectric does not pass on an activity result by itself. The form's result code and
        // intent are handed to main here, with a copy of the form's own intent, its component
        // cleared, standing in as the request.
        shadowOf(main).receiveResult(new Intent(query.getIntent()).setComponent(null), shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        // main answers the result by starting the list activity. That recorded intent is built
        // into a running activity here, so this must follow a confirm that main accepts.
        return StartApp.startActivity(shadowOf(main).getNextStartedActivity());
    }

    /** The list of the query form: its title, each row's shown fields and these of its data. */
    public static String rows(Activity main, Activity query, String... fields) throws Exception {
        Activity list = list(main, query);
        ListView rows = (ListView) list.findViewById(R.id.query_lv);
        assertTrue(StartApp.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1));
        List<String> found = new ArrayList<>();
        found.add(((TextView) list.findViewById(R.id.comm_title_tv)).getText().toString());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            // Items that are not JSONObjects add nothing, so only data rows contribute. Each row's
            // view is built fresh through getView, with no recycled view.
            if (row instanceof JSONObject) {
                ViewGroup shown = (ViewGroup) rows.getAdapter().getView(i, null, rows).findViewById(R.id.lly);
                for (int j = 0; j < shown.getChildCount(); j++)
                    found.add(((TextView) shown.getChildAt(j)).getText().toString());
                // JSONObject.getString throws when a requested field is missing, which fails the
                // test.
                for (String f : fields)
                    found.add(f + "=" + ((JSONObject) row).getString(f));
            }
        }
        // List.toString gives the bracketed, comma-separated form that the tests compare against.
        return found.toString();
    }
}
