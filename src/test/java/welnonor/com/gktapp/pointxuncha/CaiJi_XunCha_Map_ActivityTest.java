/*
 * Robolectric tests that open the patrol map the way a user does. Each test seeds one extra task
 * far from the others into a fresh server, starts and logs in the kernel, builds the task list and
 * clicks its header's map button. The intent that click records is replayed into the map activity.
 * The tests then read the map's first overlay: the title count against the markers it holds, and
 * the text a tapped marker's popup shows. The server field is set by the helper and closed in
 * stop, so every test must call the helper first.
 */
package welnonor.com.gktapp.pointxuncha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.oblerio.android.maps.ItemizedOverlay;
import com.oblerio.android.maps.MapView;

import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import welnonor.com.gktapp.R;
import start.StartApp;

/** The patrol task list hands its tasks to the map, which marks only those inside its bounds. */
@RunWith(RobolectricTestRunner.class)
public class CaiJi_XunCha_Map_ActivityTest {
    private BPowerStandInServer server;

    @After
    public void stop() throws Exception {
        ClientKernel.finish();
        server.close();
    }

    /** The map of 1003's tasks, with one more task far outside the bounds (LiuShuiHao, when given, orders it in the list). */
    private CaiJi_XunCha_Map_Activity openMapWithAFarTask(String liuShuiHao) throws Exception {
        // The server's port is not fixed here; it is read back with getPort when the kernel starts
        // below.
        server = new BPowerStandInServer(0, new File("stubs/server/bpower"));
        // 1003 has two seeded tasks inside the bounds; this one lies far outside them.
        try (PreparedStatement ps = server.getDB().prepareStatement("insert into 定点巡查任务 (" + (liuShuiHao == null ? "" : "LiuShuiHao, ")
                + "XunChaYuanBianHao, XunChaRenWuDiZhi, MuBiaoJingDu, MuBiaoWeiDu, JiHuaKaiShiShiJian) values ("
                + (liuShuiHao == null ? "" : liuShuiHao + ", ") + "'1003', '远郊', 116.40, 39.90, '2026-12-01 00:00:00')")) {
            // With liuShuiHao null the column is left out of both lists and the database assigns
            // it. Given as "0", the row sorts before the seeded tasks, which the second test
            // relies on.
            ps.executeUpdate();
        }
        // Logs in as the phone of user 1003, who owns the inserted task and the two seeded ones.
        StartApp.logIn(StartApp.startKernel(server.getPort()), "460001234567890");

        // setup() takes the list activity through create, start and resume, which starts loading
        // the tasks.
        CaiJi_XunCha_Activity list = Robolectric.buildActivity(CaiJi_XunCha_Activity.class).setup().get();
        ListView lv = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // At least four rows: the header plus the two seeded tasks and the far one. Waiting for
        // fewer could open the map before the far task is listed.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 4);
        lv.getAdapter().getView(0, null, lv).performClick(); // the header's map button
        // Robolectric records the map intent instead of launching it, so the test takes it and
        // builds the map activity from it, keeping whatever task data the list put in.
        Intent toMap = shadowOf(list).getNextStartedActivity();
        CaiJi_XunCha_Map_Activity map = Robolectric.buildActivity(CaiJi_XunCha_Map_Activity.class, toMap).setup().get();
        waitUntil(() -> map.findViewById(R.id.mapview) != null);
        return map;
    }

    @Test
    public void marksOnlyTasksInsideTheBounds() throws Exception {
        CaiJi_XunCha_Map_Activity map = openMapWithAFarTask(null);
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // The markers are expected as the map's first overlay.
        ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
        // The title counts all three tasks the list handed over, while only two of them become
        // markers.
        assertEquals("定点巡查任务图(3)", ((TextView) map.findViewById(R.id.comm_title_tv)).getText().toString());
        assertEquals(2, markers.size());
        for (int i = 0; i < markers.size(); i++) {
            // Latitude in millionths of a degree: every marker must be within 1 of 22.54 degrees,
            // so the far task at 39.90 produced no marker.
            assertEquals(22540000, markers.getItem(i).getPoint().getLatitudeE6(), 1);
        }
    }

    @Test
    public void aMarkerShowsItsOwnTaskWhenAnEarlierTaskHasNone() throws Exception {
        // Sorting the far, unmarked task first means marker 0 and list entry 0 no longer refer to
        // the same task.
        CaiJi_XunCha_Map_Activity map = openMapWithAFarTask("0"); // listed first, unmarked
        CaiJi_XunCha_Map_Activity.OverItemT markers = (CaiJi_XunCha_Map_Activity.OverItemT)
                ((MapView) map.findViewById(R.id.mapview)).getOverlays().get(0);
        // Marker 0 must show the first marked task, not the list's first task.
        markers.onTap(0);
        String shown = ((TextView) markers.getPopWindow().findViewById(R.id.textcontent)).getText().toString();
        assertTrue(shown, shown.contains("东门路1号"));
    }
}
