package welnonor.com.gktapp.w020300_voicecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.uct.IUCTLoginListener;
import com.android.uct.UctApi;
import com.android.uct.UctSession;
import com.android.uct.service.UctSvcApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import bpower.mobile.lib.ClientKernel;
import bpower.server.BPowerStandInServer;

import welnonor.com.gktapp.R;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallMainActivityTest {

    private static void login() throws Exception {
        UctSession.start();
        // A one-element array lets the anonymous listener set the flag, because captured locals
        // must be effectively final.
        final boolean[] in = {false};
        IUCTLoginListener l = new IUCTLoginListener() {
            @Override
            public int UCT_LoginCfm(int ret, String telno, long svcTime) {
                // Only ret 0 counts as logged in. Any other code leaves the flag false, and
                // idleUntil keeps waiting.
                in[0] = ret == 0;
                return 0;
            }
        };
        UctApi.addLoginListener(l);
        UctApi.do_UCTLoginReq(UctSession.ME, UctSession.PWD, "127.0.0.1", 0);
        UctSession.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return in[0];
            }
        });
        // The listener is removed so that a later login in the same process does not write to this
        // flag.
        UctApi.removeLoginListener(l);
    }

    private VoiceCallMainActivity open(int sourceType, String callNum) throws Exception {
        login();
        Intent intent = new Intent("welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity", Uri.parse("calltype://w020300"));
        intent.putExtra("SourceWorkItem", "w020300");
        intent.putExtra("SourceType", sourceType);
        intent.putExtra("CallNum", callNum);
        // Logs in, then builds the call screen from an intent carrying the SourceWorkItem,
        // SourceType and CallNum extras. setup drives it through create, start and resume.
        return Robolectric.buildActivity(VoiceCallMainActivity.class, intent).setup().get();
    }

    /**
     * The contact list (kernel logged in as 张三 to the stand-in BPower server) shows the other users
     * of his unit; a contact's card calls him on this screen (SourceType 1) and the call is answered.
     */
    @Test
    public void contactFromListIsCalled() throws Exception {
        login();
        // The server is given port 0, and its getPort result is what the kernel starts with. The
        // try-with-resources closes the server.
        try (BPowerStandInServer server = new BPowerStandInServer(0, new File("stubs/server/bpower"))) {
            StartApp.logIn(StartApp.startKernel(server.getPort()), "460001234567890");

            ActivityController<VoiceUsersActivity> usersScreen = Robolectric.buildActivity(VoiceUsersActivity.class, new Intent(
                    "welnonor.com.gktapp.w020300_voicecall.VoiceUsersActivity", Uri.parse("calltype://w020300"))).setup();
            VoiceUsersActivity users = usersScreen.get();
            final ListView list = (ListView) users.findViewById(R.id.c023_lvcallusers);
            // The users list fills asynchronously, so the session is idled until the adapter has
            // rows.
            UctSession.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            assertEquals("第一网格站(0/2)", ((TextView) users.findViewById(R.id.c023_txt_zutitle)).getText().toString());
            Cursor first = (Cursor) list.getAdapter().getItem(0);
            assertEquals("王五", first.getString(first.getColumnIndex("联系人")));
            String tel = first.getString(first.getColumnIndex("呼叫号码"));
            // The first contact's number is set online before its card is opened and the call is
            // placed.
            UctSvcApi.setOnline(tel, true);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

            VoiceUsrInfor infor = Robolectric.buildActivity(VoiceUsrInfor.class,
                    shadowOf(users).getNextStartedActivity()).setup().get();
            infor.findViewById(R.id.c023_btn_callnum).performClick();
            Intent call = shadowOf(infor).getNextStartedActivity();
            assertEquals(VoiceCallMainActivity.class.getName(),
                    infor.getPackageManager().resolveActivity(call, 0).activityInfo.name);
            // The card's call button must ask for SourceType 1 with the contact's own number as
            // CallNum.
            assertEquals(1, call.getIntExtra("SourceType", -1));
            assertEquals(tel, call.getStringExtra("CallNum"));

            VoiceCallMainActivity activity = Robolectric.buildActivity(VoiceCallMainActivity.class, call).setup().get();
            final TextView state = (TextView) activity.findViewById(R.id.c023_txt_callstate);
            final String byName = activity.getString(R.string.c023_talking, "王五");
            // The state text must become the talking string formatted with the contact's name 王五,
            // not with the number that was dialled.
            UctSession.idleUntil(() -> state.getText().toString().equals(byName));
            // its contact loader must not outlive the test (later tests reset the database it reads)
            usersScreen.pause().stop().destroy();
        } finally {
            // ClientKernel.finish runs even when an assertion fails, so the kernel started above
            // does not remain for later tests.
            ClientKernel.finish();
        }
    }

    /** SourceType 4: a sent message is listed under "me". */
    @Test
    public void sentShortMessageIsShown() throws Exception {
        // The call screen is opened with SourceType 4 and UctSession.PEER as the number.
        VoiceCallMainActivity activity = open(4, UctSession.PEER);
        ((EditText) activity.findViewById(R.id.c023_edit_msg)).setText("收到");
        activity.findViewById(R.id.c023_btn_send).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.c023_lv_msg);
        final String line = activity.getString(R.string.c023_me) + ": 收到";
        UctSession.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                int n = list.getAdapter().getCount();
                // Only the last item is compared, with the me-label, a colon, a space and the
                // text, so earlier lines in the list do not matter.
                return n > 0 && line.equals(list.getAdapter().getItem(n - 1));
            }
        });
        // Sending must also empty the input field.
        assertEquals("", ((EditText) activity.findViewById(R.id.c023_edit_msg)).getText().toString());
    }
}
