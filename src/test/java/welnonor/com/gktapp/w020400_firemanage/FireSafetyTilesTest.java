package welnonor.com.gktapp.w020400_firemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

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

    @Test
    public void taskSearchTileFindsTodaysChecksOfTheUser() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity search = StartApp.openModule(StartApp.SEEDED_IMSI, "w020413");
            search.findViewById(R.id.search_btn).performClick(); // the range is today
            ListView lv = rows(search, R.id.lv_list_plan); // its row 0 is the pull header
            lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
            Activity detail = StartApp.startActivity(shadowOf(search).getNextStartedActivity());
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
}
