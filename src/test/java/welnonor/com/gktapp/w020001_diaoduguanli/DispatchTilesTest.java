package welnonor.com.gktapp.w020001_diaoduguanli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

/** The menu's dispatch tiles as the seeded phone's 张三 (1003) reaches them; 李四 (1004) is the other side. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class DispatchTilesTest {
    private static ListView rows(Activity act, int id) throws Exception {
        final ListView lv = (ListView) act.findViewById(id);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    private static String column(ListView lv, String name) {
        Cursor row = (Cursor) lv.getAdapter().getItem(0);
        return row.getString(row.getColumnIndex(name));
    }

    @Test
    public void inboxAndGroupTilesListTheServersRows() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            String[][] tiles = { { "w020001", "指令内容", "清理西门消防通道" }, { "w020002", "指令内容", "清理西门消防通道" },
                    { "w020112", "指令内容", "东门积水已排净" }, { "w020011", "指令内容", "东门积水已排净" }, { "w020101", "组名", "指挥组" },
                    { "w020003", "指令内容", "超限车辆驶入东门路" }, { "w020004", "指令内容", "集合地点改到西门" }, { "w020005", "指令内容", "西门商铺前违章停车" } };
            for (String[] tile : tiles) {
                ListView lv = rows(StartApp.openModule(StartApp.SEEDED_IMSI, tile[0]), R.id.c021_lvtasklist);
                assertEquals(tile[0], 1, lv.getAdapter().getCount());
                assertEquals(tile[0], tile[2], column(lv, tile[1]));
                StartApp.endProcess();
            }
        }
    }

    @Test
    public void sendFormTilePicksTheReceiverFromTheServersContacts() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity form = StartApp.openModule(StartApp.SEEDED_IMSI, "w020106");
            form.findViewById(R.id.rwdd_contactor).performClick();
            Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
            Activity picker = StartApp.startActivity(pick);
            ListView lv = rows(picker, R.id.contactor_lv);
            lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1); // below the unit's heading
            picker.findViewById(R.id.confirm).performClick();
            shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertEquals("李四", ((TextView) form.findViewById(R.id.rwdd_contactor)).getText().toString());
        }
    }

    @Test
    public void contactTileOpensTheConversationWhoseTaskOpensTheTaskScreen() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity contacts = StartApp.openModule(StartApp.SEEDED_IMSI, "w020102");
            ListView lv = rows(contacts, R.id.c021_lvtasklist);
            assertEquals("李四", column(lv, "联系人"));
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            Activity talk = StartApp.startActivity(shadowOf(contacts).getNextStartedActivityForResult().intent);
            ListView tasks = rows(talk, R.id.c021_lvtasklist);
            assertEquals("清理西门消防通道", column(tasks, "指令内容")); // the first of the items between them
            tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
            Intent open = shadowOf(talk).getNextStartedActivity();
            assertEquals(C021_RenWuActivity.class.getName(), talk.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        }
    }
}

