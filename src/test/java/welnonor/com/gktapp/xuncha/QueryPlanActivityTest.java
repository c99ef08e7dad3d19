package welnonor.com.gktapp.xuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.Closeable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

/** The patrol plan list (query 10006) from its menu tile; a plan opens its events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class QueryPlanActivityTest {

    @Test
    public void todaysPlansAreListedAndOpenTheirEvents() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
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
        }
    }
}
