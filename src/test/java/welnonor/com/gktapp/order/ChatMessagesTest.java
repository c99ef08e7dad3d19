/*
 * Exercises messaging as user 1001 against a BPowerStandInServer loaded from stubs/server/bpower
 * and, for chat, a SoapStandIn on the same database. logIn gives each test a fresh server and
 * logged-in kernel, and tearDown finishes ClientKernel and closes both servers. The soap server
 * exists only in tests that open a chat. The stored and localMessages helpers read the server's
 * database and the app's content provider, so a test can see both sides of a send.
 */
package welnonor.com.gktapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;
import soap.SoapStandIn;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.order.adapter.ChatAdapter;
import welnonor.com.gktapp.order.db.MessageProvider;
import welnonor.com.gktapp.order.db.MessageRepository;
import welnonor.com.gktapp.order.db.model.MessageModel;
import welnonor.com.gktapp.order.service.MessageService;
import start.StartApp;

/** Chat and messages as user 1001 (王五), against the stand-in BPower server and SOAP service. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesTest {

    private BPowerStandInServer server;
    private SoapStandIn soap;

    @Before
    public void logIn() throws Exception {
        // The server is given port 0, and the kernel is started on whatever port getPort then
        // reports.
        server = new BPowerStandInServer(0, new File("stubs/server/bpower"));
        BPowerKernel kernel = StartApp.startKernel(server.getPort());
        // Every later check relies on this IMSI logging in as user number 1001.
        StartApp.logIn(kernel, "460001234567811");
        assertEquals("1001", kernel.getUserNum());
    }

    @After
    public void tearDown() throws Exception {
        ClientKernel.finish();
        server.close();
        // soap stays null unless startSoap ran.
        if (soap != null)
            soap.close();
    }

    @Test
    public void pollBringsAHeldMessageIntoTheList() throws Exception {
        // The service is only created, not started. The list below still expects the message held
        // on the server for 1001.
        Robolectric.buildService(MessageService.class).create();
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                new Intent("welnonor.com.gktapp.order.MessageListActivity", Uri.parse("calltype://"))).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.message_list);
        // The list fills once the poll returns, so the count is awaited. Each item is a Cursor
        // over local message rows with Chinese column names.
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        Cursor row = (Cursor) lv.getAdapter().getItem(0);
        assertEquals("明早八点集合", row.getString(row.getColumnIndex("内容")));
        assertEquals("赵六", row.getString(row.getColumnIndex("发送人")));
        // no chat screen in front: the user is told
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected for the one polled message.
        assertEquals(1, shadowOf(nm).size());
    }

    /** The login screen's part for the SOAP service: params.json names the stand-in. */
    private void startSoap() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port number for SoapStandIn to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        soap = new SoapStandIn(port, server.getDB());
        File params = new File(PublicTools.PATH_BPOWER + "params.json");
        params.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(params)) {
            // params.json holds a one-element JSON array whose webServiceFinalURL points at the
            // local SOAP endpoint on that port, with retryCount set to 1.
            out.write(("[{\"webServiceFinalURL\":\"http://127.0.0.1:" + port + "/EventService.asmx\",\"webServiceNSURL\":"
                    + "\"http://tempuri.org/\",\"webServiceUser\":\"wangwu\",\"webServicePassword\":\"123456\",\"retryCount\":1}]")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // loadParams must read the file back and return true. openChatWith calls this before
        // building the chat screen.
        assertTrue(AccountTools.getInstance().loadParams(RuntimeEnvironment.getApplication()));
    }

    private ChatActivity openChatWith(String id, String name) throws Exception {
        startSoap();
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(OrderConfig.KEY_TO_USER_ID, id).putExtra(OrderConfig.KEY_TO_USER_NAME, name);
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.content_et)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    private String stored(String sql) throws Exception {
        try (PreparedStatement ps = server.getDB().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            // Returns the first column of the first row, or null when nothing matches, which lets
            // a test assert that a row is absent.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static Cursor localMessages() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(MessageProvider.buildMessageUri(), null, null, null, null);
    }

    /** The sync asks for messages after the highest local id, the history for those before the lowest. */
    @Test
    public void latestAndOldestLocalIdsGoByNumber() throws Exception {
        // Ids 9 and 10 order differently as text and as numbers: as strings "9" is greater than
        // "10". Expecting 10 as latest and 9 as oldest therefore shows the provider compares them
        // numerically.
        for (String id : new String[]{"9", "10"}) {
            MessageModel m = new MessageModel();
            m.setMessageid(id);
            MessageRepository.insertLocalMessage(m);
        }
        Cursor latest = RuntimeEnvironment.getApplication().getContentResolver().query(MessageProvider.buildLatestIDUri(), null, null, null, null);
        Cursor oldest = RuntimeEnvironment.getApplication().getContentResolver().query(MessageProvider.buildOldestIDUri(), null, null, null, null);
        // Both cursors need a first row before getString(0) reads their single id column.
        assertTrue(latest.moveToFirst() && oldest.moveToFirst());
        assertEquals("10", latest.getString(0));
        assertEquals("9", oldest.getString(0));
    }

    /**
     * Builds a message with state "0" whose content type and message type are passed in as codes.
     */
    private static MessageModel fromZhaoliu(String id, String contentType, String messageType, String content) {
        MessageModel m = new MessageModel();
        m.setMessageid(id);
        m.setSendername("赵六");
        m.setContenttype(contentType);
        m.setMessagetype(messageType);
        m.setState("0");
        m.setContent(content);
        return m;
    }

    /** A row that showed an unsigned notice is reused for a plain text: its sign button goes. */
    @Test
    public void reusedRowDropsTheNoticesSignButton() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        ListView lv = new ListView(host);
        // The first message uses content type 6 and message type 1 and shows the sign button. The
        // second uses types 1 and 3 and must hide it.
        ChatAdapter adapter = new ChatAdapter(host, Arrays.asList(
                fromZhaoliu("1", "6", "1", "明早八点集合"), fromZhaoliu("2", "1", "3", "收到")), lv);
        View row = adapter.getView(0, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.qianshou_tv).getVisibility());
        // Passing row as convertView makes the adapter reuse it, so the check catches a visibility
        // left over from the previous item.
        adapter.getView(1, row, lv);
        assertEquals(View.GONE, row.findViewById(R.id.qianshou_tv).getVisibility());
    }

    @Test
    public void sentPictureShowsInTheChat() throws Exception {
        ChatActivity chat = openChatWith("1002", "赵六");
        chat.findViewById(R.id.bn_photo).performClick();
        // The choice dialog puts its ListView as the first child of its custom frame. Item 0 is
        // the camera entry.
        ListView choice = (ListView) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        choice.performItemClick(null, 0, 0); // 拍照
        StartApp.playCamera(chat);
        // The success toast is the only sign that the upload and send finished, so it is polled.
        waitUntil(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = (ListView) chat.findViewById(R.id.chatlist);
        // getCount includes header and footer views, so a message exists only once the count
        // exceeds them. The first message then sits at position getHeaderViewsCount().
        waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ImageView picture = (ImageView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.right_image);
        // loaded from the server's copy, not the placeholder of a failed load
        waitUntil(() -> picture.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void failedSendIsShownAndNotStored() throws Exception {
        ChatActivity chat = openChatWith("1999", "无此人");
        send(chat, "在吗");
        // Receiver 1999 has no account on the server, and this toast carries the error back.
        waitUntil(() -> "接收人不存在: 1999".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the local provider nor the server's 消息台帐 table may hold the text of the failed
        // send.
        assertEquals(0, localMessages().getCount());
        assertEquals(null, stored("select 流水号 from 消息台帐 where 内容='在吗'"));
    }
}
