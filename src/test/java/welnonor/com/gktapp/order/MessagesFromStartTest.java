/*
 * Runs messaging as the seeded phone, user 1003, from app launch through the menu tile w020117,
 * against the servers that StartApp.startStandIns starts. openChooser goes from that tile's list
 * through the add button to the receiver chooser. sendOnNext picks up whichever chat screen the
 * previous screen started and sends text. held then reads the server's receipt table joined to its
 * message table to check who got the message. The tests cover answering a polled message, a group
 * message picked by long press, choosing the brigade leader, and a server notice shown as an
 * alert.
 */
package welnonor.com.gktapp.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Closeable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import start.ShadowSaxXml;
import start.StartApp;
import welnonor.com.gktapp.R;

/** Chat and messages as the seeded phone (张三, 1003), from the start through the 消息 tile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class MessagesFromStartTest {

    /** Opens the chat screen that the screen before started, sends the text, and waits until it says it is sent. */
    private static void sendOnNext(Activity before, String text) throws Exception {
        // Robolectric only records the started intent, so the chat activity is built from it here.
        // The caller must have just triggered that start.
        Activity chat = StartApp.startActivity(shadowOf(before).getNextStartedActivity());
        ((EditText) chat.findViewById(R.id.content_et)).setText(text);
        chat.findViewById(R.id.send).performClick();
        // The toast text is the only sign that the send finished, so it is polled.
        waitUntil(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the server holds for the receivers of 张三's message with this text. */
    private static String held(String what, String text, String where) throws Exception {
        // what and where are spliced into the SQL, so callers pass fixed fragments and only the
        // message text is bound. The join links each receipt row to the message that 1003 sent
        // with that content.
        String sql = "select " + what + " from 消息接收情况 r join 消息台帐 a on r.消息流水号=a.流水号"
                + " where a.发送人ID='1003' and a.内容=? and " + where;
        try (PreparedStatement ps = StartApp.server().getDB().prepareStatement(sql)) {
            ps.setString(1, text);
            try (ResultSet rs = ps.executeQuery()) {
                // Returns null when no receipt matches.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The 消息 tile, then the list's + button: the receiver chooser, loaded. */
    private static ExpandableListView openChooser() throws Exception {
        Activity list = StartApp.openModule(StartApp.SEEDED_IMSI, "w020117");
        list.findViewById(R.id.title_add_btn).performClick();
        Activity choose = StartApp.startActivity(shadowOf(list).getNextStartedActivity());
        final ExpandableListView people = (ExpandableListView) choose.findViewById(R.id.expand_listview);
        // The adapter is set only after the people have loaded, so the chooser is returned once it
        // exists.
        waitUntil(() -> people.getExpandableListAdapter() != null);
        return people;
    }

    @Test
    public void listShowsLisisMessageAndZhangsanAnswers() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity list = StartApp.openModule(StartApp.SEEDED_IMSI, "w020117");
            final ListView lv = (ListView) list.findViewById(R.id.message_list);
            waitUntil(() -> lv.getAdapter().getCount() == 1); // the message service's poll
            Cursor row = (Cursor) lv.getAdapter().getItem(0);
            assertEquals("李四", row.getString(row.getColumnIndex("发送人")));
            assertEquals("西门消防通道请再查一次", row.getString(row.getColumnIndex("内容")));
            // Clicking the row starts a chat with the sender, which sendOnNext then picks up.
            lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
            sendOnNext(list, "已查，通道畅通");
            // The reply is stored for receiver 1004 under conversation 1003_1004.
            assertEquals("1003_1004", held("r.会话编号", "已查，通道畅通", "r.接收人ID='1004'"));
        }
    }

    @Test
    public void groupMessageToTwoPickedByLongPressReachesBoth() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            ExpandableListView people = openChooser();
            Activity choose = (Activity) people.getContext();
            // 市综合管理中心: 李四; 第一网格站: 王五 (赵六 is the leader, 张三 himself)
            people.expandGroup(0);
            people.expandGroup(1);
            // Expanded children become child views only after a layout pass, so the list is
            // measured and laid out by hand, 2000 pixels tall to hold every row.
            people.measure(0, 0);
            people.layout(0, 0, 480, 2000);
            // With both groups open, child 0 is the first header and child 1 its one person, 1004.
            // Child 3 comes after the second header and is 1001. The long press switches on
            // multi-select, shown by the title's right button appearing.
            people.getChildAt(1).performLongClick();
            assertEquals(View.VISIBLE, choose.findViewById(R.id.title_right_btn).getVisibility());
            people.getChildAt(3).performClick();
            // The right button confirms the two picked people and starts the chat that sendOnNext
            // opens.
            choose.findViewById(R.id.title_right_btn).performClick();
            sendOnNext(choose, "十点开会");
            // count(*) comes back through getString as the string "2", one receipt for each picked
            // receiver.
            assertEquals("2", held("count(*)", "十点开会", "r.接收人ID in ('1001', '1004')"));
        }
    }

    @Test
    public void brigadeLeaderIsChosenForAChat() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            Activity choose = (Activity) openChooser().getContext();
            // the brigade is what the main screen read for the user (query 10011)
            assertEquals("市综合管理中心(3)", ((TextView) choose.findViewById(R.id.dadui_tv)).getText().toString());
            TextView leader = (TextView) choose.findViewById(R.id.daduizhang_tv);
            assertEquals("大队长：赵六", leader.getText().toString());
            leader.performClick();
            // Clicking the leader starts a chat whose receiver id extra is 1002.
            assertEquals("1002", shadowOf(choose).getNextStartedActivity().getStringExtra(OrderConfig.KEY_TO_USER_ID));
        }
    }

    @Test
    public void noticeTypedIntoTheServerShowsAsMessageBox() throws Exception {
        try (Closeable c = StartApp.startStandIns()) {
            StartApp.playPhone(StartApp.SEEDED_IMSI);
            StartApp.openMain(StartApp.launch());
            // The notice text joins a title and a body with |, matching the dialog's title and
            // message checked below. notice must return 1.
            assertEquals(1, StartApp.server().notice("通知|今晚十点停电检修"));
            // The notice reaches the phone some time later, so the dialog is polled until its
            // message is the body alone.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "今晚十点停电检修".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("通知", shadowOf(box).getTitle().toString());
        }
    }
}
