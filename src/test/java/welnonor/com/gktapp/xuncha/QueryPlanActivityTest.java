package welnonor.com.gktapp.xuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import welnonor.com.gktapp.R;
import start.StartApp;

/** The patrol plan list (query 10006) against the stand-in server; a plan opens its events. */
@RunWith(RobolectricTestRunner.class)
public class QueryPlanActivityTest {
    private BPowerStandInServer server;

    @After
    public void stop() throws Exception {
        ClientKernel.finish();
        server.close();
    }

    @Test
    public void todaysPlansAreListedAndOpenTheirEvents() throws Exception {
        server = new BPowerStandInServer(0, new File("stubs/server/bpower"));
        StartApp.logIn(StartApp.startKernel(server.getPort()), "460001234567890");

        QueryPlanActivity act = Robolectric.buildActivity(QueryPlanActivity.class).setup().get();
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
