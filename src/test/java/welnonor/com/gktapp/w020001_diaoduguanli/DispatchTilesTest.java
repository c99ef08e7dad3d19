package welnonor.com.gktapp.w020001_diaoduguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.Closeable;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.main.ClientMainActivity;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.w020001_diaoduguanli.adapter.C021_ContactorGroupAdapter;

/** The menu's dispatch tiles as the seeded phone's 张三 (1003) reaches them; 李四 (1004) is the other side. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class DispatchTilesTest {
    /**
     * Waits until the list has an adapter with at least one row. Without the wait, getItem(0) in
     * column or a count assertion could meet a missing or empty adapter.
     */
    private static ListView rows(Activity act, int id) throws Exception {
        final ListView lv = (ListView) act.findViewById(id);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return lv;
    }

    /**
     * Reads the named column from row 0 only. The adapter's item is cast to Cursor, so this fits
     * cursor-backed lists and throws ClassCastException on any other list. getColumnIndex gives -1
     * for a name the cursor lacks.
     */
    private static String column(ListView lv, String name) {
        Cursor row = (Cursor) lv.getAdapter().getItem(0);
        return row.getString(row.getColumnIndex(name));
    }

    @Test
    public void inboxAndGroupTilesListTheServersRows() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            // Each entry is a tile code, a column name and the expected text of that tile's single
            // row. Two tiles expect the same text, so a repeated text across tiles is intended.
            String[][] tiles = { { "w020001", "指令内容", "清理西门消防通道" }, { "w020002", "指令内容", "清理西门消防通道" },
                    { "w020112", "指令内容", "东门积水已排净" }, { "w020011", "指令内容", "东门积水已排净" }, { "w020101", "组名", "指挥组" },
                    { "w020003", "指令内容", "超限车辆驶入东门路" }, { "w020004", "指令内容", "集合地点改到西门" }, { "w020005", "指令内容", "西门商铺前违章停车" } };
            for (String[] tile : tiles) {
                // Every tile is opened as the seeded IMSI and must list exactly one row; the tile
                // code is the assertion message.
                ListView lv = rows(StartApp.openModule(StartApp.SEEDED_IMSI, tile[0]), R.id.c021_lvtasklist);
                assertEquals(tile[0], 1, lv.getAdapter().getCount());
                assertEquals(tile[0], tile[2], column(lv, tile[1]));
                StartApp.endProcess();
            }
        }
    }

    /** Taps a row as a touch does: the list asks the adapter for the row's id (a cursor adapter moves its cursor there); answers that id. */
    private static String tap(ListView lv, int row) {
        // The wanted row's view is built first, then the mirrored row's view. With 2 rows and row
        // 1, the mirrored row is 2-1-1=0. After this, getItemId must place the cursor itself; with
        // a single row, the mirrored row is the same row.
        View view = lv.getAdapter().getView(row, null, lv);
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1 - row, null, lv); // the cursor stands on another row first
        // The id comes from the adapter, not from the row position. It is passed to
        // performItemClick and returned, so callers can compare it with user numbers such as 1004.
        long id = lv.getAdapter().getItemId(row);
        lv.performItemClick(view, row, id);
        return String.valueOf(id);
    }

    /** The screen that a tap on the button opens. */
    private static Activity openFrom(Activity act, int button) throws Exception {
        // Only intents started for a result are read, so the button must start its screen with
        // startActivityForResult.
        act.findViewById(button).performClick();
        return StartApp.startActivity(shadowOf(act).getNextStartedActivityForResult().intent);
    }

    /** In the user list that the intent opens, taps the second user and adds it; answers its id. */
    private static String addSecondUser(Intent pick) throws Exception {
        Activity users = StartApp.startActivity(pick);
        // Row 1 is tapped, so the user list needs at least two rows. The id returned is the one
        // the callers later look for in the database.
        String added = tap(rows(users, R.id.c021_lvtasklist), 1);
        users.findViewById(R.id.c021_btn_add).performClick();
        // Waiting for the list screen to finish ensures the add has been handled before the caller
        // reads results or the database.
        waitUntil(users::isFinishing);
        return added;
    }

    @Test
    public void contactTileAddsAUserAndDeletesAContact() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity contacts = StartApp.openModule(StartApp.SEEDED_IMSI, "w020102");
            ListView lv = rows(contacts, R.id.c021_lvtasklist); // 李四
            contacts.findViewById(R.id.c021_btn_add).performClick();
            // The intent is kept because receiveResult must be given the same intent that was
            // started for the result.
            Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
            String added = addSecondUser(pick);
            // RESULT_OK with no data is handed back by hand. The contacts list must then grow to
            // two rows: the seeded 李四 and the added user.
            shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK, null);
            waitUntil(() -> lv.getAdapter().getCount() == 2);

            // The edit button is pressed before the row tap and the delete button after it.
            contacts.findViewById(R.id.c021_btn_edit).performClick();
            // The order of the two contacts is not fixed, so the row with id 1004 is looked up. If
            // row 0 has that id it is tapped; otherwise row 1 is.
            int row = "1004".equals(String.valueOf(lv.getAdapter().getItemId(0))) ? 0 : 1;
            assertEquals("1004", tap(lv, row));
            contacts.findViewById(R.id.c021_btn_delete).performClick();
            // The delete asks for confirmation, which is accepted through the positive button of
            // the latest dialog.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> lv.getAdapter().getCount() == 1);
            // Once 1004 is deleted, only the added user remains among 1003's contacts, so the
            // single value read must be its id.
            assertEquals(added, StartApp.dbValue("select 联系人编号 from 用户联系人 where 用户编号='1003'"));
        }
    }

    @Test
    public void groupDetailOfThePickerAddsAMember() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            // The receiver button of the send form on tile w020106 opens the contact picker.
            Activity picker = openFrom(StartApp.openModule(StartApp.SEEDED_IMSI, "w020106"), R.id.rwdd_contactor);
            ListView groups = rows(picker, R.id.contactor_lv);
            ((RadioGroup) picker.findViewById(R.id.mtab)).check(R.id.group_btn);
            // The contact list already had rows, so the wait is on the adapter's class. A row
            // count alone could not tell that the group tab has swapped the adapter in.
            waitUntil(() -> groups.getAdapter() instanceof C021_ContactorGroupAdapter); // 指挥组
            // The long-click listener is called directly with position 0 and id 0. Row 0's view is
            // built so that the listener receives a real view.
            groups.getOnItemLongClickListener().onItemLongClick(groups, groups.getAdapter().getView(0, null, groups), 0, 0); // its details
            ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
            // Item 0 of the dialog's list starts the group screen for a result from the picker.
            Activity group = StartApp.startActivity(shadowOf(picker).getNextStartedActivityForResult().intent);
            group.findViewById(R.id.c021_addGroup_btn).performClick();
            String added = addSecondUser(shadowOf(group).getNextStartedActivityForResult().intent);
            // Counts the membership rows of group number 2 for the added user. The count must be
            // exactly 1, so both a missing row and a duplicate fail.
            assertEquals("1", StartApp.dbValue("select count(*) from 用户临时组 where 临时组编号=2 and 用户编号='" + added + "'"));
        }
    }

    @Test
    public void warningConditionButtonStoresTheUsersConditions() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            // The warning-condition button of tile w020003 opens the condition form for a result.
            Activity form = openFrom(StartApp.openModule(StartApp.SEEDED_IMSI, "w020003"), R.id.c021_btnsetyujingtiaojian);
            ((EditText) form.findViewById(R.id.c021_etchepaihao)).setText("粤B12345");
            ((EditText) form.findViewById(R.id.c021_etzhongliang)).setText("49");
            form.findViewById(R.id.c021_btijiao).performClick();
            waitUntil(form::isFinishing);
            // The submit must finish with result code 20; RESULT_OK (-1) or 0 would fail here.
            assertEquals(20, shadowOf(form).getResultCode());
            // Plate and weight are joined with '|' in SQL so that one value checks both. For
            // example, 粤B12345 and 49 give 粤B12345|49.
            assertEquals("粤B12345|49", StartApp.dbValue("select 预警指令车牌号||'|'||预警实测重量 from 预警条件 where 用户编号='1003'"));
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
            // The picker's own result code and result intent are passed back to the form. The
            // form's receiver button must then show the chosen 李四.
            shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertEquals("李四", ((TextView) form.findViewById(R.id.rwdd_contactor)).getText().toString());
        }
    }

    @Test
    public void sendFormsMapPickFarFromEveryPlaceKeepsTheTypedDestinationAndSaysSo() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity form = StartApp.openModule(StartApp.SEEDED_IMSI, "w020106");
            EditText to = (EditText) form.findViewById(R.id.rwdd_address_et);
            to.setText("东门路1号");
            Activity map = openFrom(form, R.id.rwdd_address_pin); // without a fix, at the map's start point
            ArrayList<View> confirm = new ArrayList<>();
            // The confirm control is found by the text of its string resource among all views of
            // the map window. get(0) throws IndexOutOfBoundsException if no view shows that text.
            map.getWindow().getDecorView().findViewsWithText(confirm, map.getString(R.string.map_confirm), View.FIND_VIEWS_WITH_TEXT);
            confirm.get(0).performClick();
            // The map's starting intent is passed as the request intent, together with whatever
            // code and data the confirm set.
            shadowOf(form).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            // The form must show a dialog whose message starts with the failure to get an address
            // from coordinates, and the typed destination must stay as it was.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("根据经纬度取地址失败"));
            assertEquals("东门路1号", to.getText().toString());
        }
    }

    @Test
    public void warningDetailReadsTheAxlesAndTheWeightWithTheirUnits() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity warnings = StartApp.openModule(StartApp.SEEDED_IMSI, "w020003");
            ListView lv = rows(warnings, R.id.c021_lvtasklist);
            // The first warning row is clicked with id 0. Its detail screen is started without a
            // result request, so getNextStartedActivity is read.
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            View fields = StartApp.startActivity(shadowOf(warnings).getNextStartedActivity()).findViewById(R.id.c021_llshujucaiji);
            // The detail's fields fill in later, so the wait is on the axle text 6轴. The weight
            // 55吨 is then checked once, both with their units.
            waitUntil(() -> StartApp.find(fields, TextView.class, "6轴") != null);
            assertNotNull(StartApp.find(fields, TextView.class, "55吨"));
        }
    }

    @Test
    public void contactTileOpensTheConversationWhoseTaskOpensTheTaskScreen() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity contacts = StartApp.openModule(StartApp.SEEDED_IMSI, "w020102");
            ListView lv = rows(contacts, R.id.c021_lvtasklist);
            assertEquals("李四", column(lv, "联系人"));
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            // A tap on a contact starts the conversation for a result.
            Activity talk = StartApp.startActivity(shadowOf(contacts).getNextStartedActivityForResult().intent);
            ListView tasks = rows(talk, R.id.c021_lvtasklist);
            assertEquals("清理西门消防通道", column(tasks, "指令内容")); // the first of the items between them
            tasks.performItemClick(tasks.getAdapter().getView(0, null, tasks), 0, 0);
            Intent open = shadowOf(talk).getNextStartedActivity();
            // Resolving the intent through the package manager compares only the target class,
            // whatever action or data the intent carries.
            assertEquals(C021_RenWuActivity.class.getName(), talk.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        }
    }

    /** A push no screen takes posts a notification: it opens 张三's system messages, which he marks read and then clears. */
    @Test
    public void pushNotificationOpensSystemMessagesMarkedReadOnTheServerThenCleared() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            // playPhone is called with the seeded IMSI before launch and openMain.
            StartApp.playPhone(StartApp.SEEDED_IMSI);
            ClientMainActivity main = (ClientMainActivity) StartApp.openMain(StartApp.launch());
            // UCT_ImDataInd is called straight on the main activity with a system-message push and
            // a JSON body. No list screen is open at this point.
            main.UCT_ImDataInd("8014", "系统消息", "{\"TuiSongNeiRong\":\"请于周五前更新客户端\"}");
            NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            // The PendingIntent of notification id 1 is read and its saved intent is started,
            // which is what a tap on the notification would open.
            Activity list = StartApp.startActivity(shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent());
            final ListView lv = rows(list, R.id.c021_lvtasklist);
            assertEquals(2, lv.getAdapter().getCount());
            list.findViewById(R.id.message_markread_btn).performClick();
            // Marking as read must report 成功设置为已读 in a dialog. The dialog is closed with its
            // positive button before the database is read.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "成功设置为已读".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("2", StartApp.dbValue("select count(*) from 消息接收情况 where 状态='1'"));
            // Both rows marked read must have 1003 as receiver and viewer, must carry a view time
            // and must belong to messages of type 6. Matching the overall count of 2 shows that no
            // other rows were marked.
            assertEquals("2", StartApp.dbValue("select count(*) from 消息接收情况 where 状态='1' and 接收人ID='1003' and 查看人ID='1003'"
                    + " and 查看时间 is not null and 消息流水号 in (select 流水号 from 消息台帐 where 类型='6')"));
            list.findViewById(R.id.message_cleanreaded_btn).performClick();
            // Every listed message is now read, so clearing the read ones must empty the list.
            waitUntil(() -> lv.getAdapter().getCount() == 0);
        }
    }

    /** The main screen's message button opens the system messages as the notification of a push does. */
    @Test
    public void messageButtonOpensTheSystemMessages() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            StartApp.playPhone(StartApp.SEEDED_IMSI);
            Activity main = StartApp.openMain(StartApp.launch());
            main.findViewById(R.id.main_btn_message).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            // The exact data string is compared, and the intent must resolve to the dispatch
            // module's main activity.
            assertEquals("calltype://w020006:6", open.getDataString());
            assertEquals(C021_DiaoDuGuanLiMainActivity.class.getName(), main.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        }
    }
}
