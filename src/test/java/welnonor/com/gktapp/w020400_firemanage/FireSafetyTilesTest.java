package welnonor.com.gktapp.w020400_firemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.io.Closeable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /** The data of a task row of LouDongRenWuAdpter. */
    private static String task(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv).getTag().toString();
    }

    @Test
    public void taskSearchTileFindsTodaysChecksOfTheUser() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity search = StartApp.openModule(StartApp.SEEDED_IMSI, "w020413");
            search.findViewById(R.id.search_btn).performClick(); // the range is today
            ListView lv = rows(search, R.id.lv_list_plan); // its row 0 is the pull header
            assertTrue(task(lv, 1), task(lv, 1).contains("<任务编号>RW20261205001</任务编号>"));
        }
    }

    @Test
    public void handlingListTileListsFailedChecksAwaitingEnforcement() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            ListView lv = rows(StartApp.openModule(StartApp.SEEDED_IMSI, "w020408"), R.id.c040_lvxinxixiangqing);
            assertEquals(1, lv.getAdapter().getCount());
            assertTrue(task(lv, 0), task(lv, 0).contains("<任务编号>RW20261205001</任务编号>"));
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
