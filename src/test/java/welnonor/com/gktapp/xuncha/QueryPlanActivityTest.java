package welnonor.com.gktapp.xuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Closeable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

/** The patrol plan list (query 10006) from its menu tile; a plan opens its events, and 全部 every event. */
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

            Activity planEvents = StartApp.startActivity(events); // the plan's events, then 全部: every event (10008)
            waitUntil(() -> planEvents.findViewById(R.id.fujin_lv) != null && ((ListView) planEvents.findViewById(R.id.fujin_lv)).getAdapter() != null
                    && ((ListView) planEvents.findViewById(R.id.fujin_lv)).getAdapter().getCount() > 2); // its rows, a header and a footer
            assertEquals(View.VISIBLE, planEvents.findViewById(R.id.all_btn).getVisibility());
            planEvents.findViewById(R.id.all_btn).performClick();
            Activity all = StartApp.startActivity(shadowOf(planEvents).getNextStartedActivity());
            TextView title = (TextView) all.findViewById(R.id.comm_title_tv);
            waitUntil(() -> "全部事件(3单)".equals(title.getText().toString()));
            all.findViewById(R.id.category_btn).performClick(); // the areas of the user's street (10152), then the filter
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ABCType_spinner) != null);
            Dialog filter = ShadowDialog.getLatestDialog();
            ((Spinner) filter.findViewById(R.id.service_spinner)).setSelection(1); // 城市管理
            ((Spinner) filter.findViewById(R.id.ABCType_spinner)).setSelection(3); // C
            filter.findViewById(R.id.confirm).performClick();
            waitUntil(() -> "全部事件(1单)".equals(title.getText().toString()));
            ListView rows = (ListView) all.findViewById(R.id.lv_list);
            int row = rows.getHeaderViewsCount();
            rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
            Intent open = shadowOf(all).getNextStartedActivity();
            assertEquals("calltype://事件处理.xml?action=确认", open.getDataString()); // the query xml's 处理环节xml
            StartApp.startActivity(open);
        }
    }
}
