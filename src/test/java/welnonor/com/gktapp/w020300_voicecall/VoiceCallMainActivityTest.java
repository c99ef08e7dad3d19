package welnonor.com.gktapp.w020300_voicecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.uct.IUCTLoginListener;
import com.android.uct.UctApi;
import com.android.uct.UctSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallMainActivityTest {

    private static void login() throws Exception {
        UctSession.start();
        final boolean[] in = {false};
        IUCTLoginListener l = new IUCTLoginListener() {
            @Override
            public int UCT_LoginCfm(int ret, String telno, long svcTime) {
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
        UctApi.removeLoginListener(l);
    }

    private VoiceCallMainActivity open(int sourceType, String callNum) throws Exception {
        login();
        Intent intent = new Intent("welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity", Uri.parse("calltype://w020300"));
        intent.putExtra("SourceWorkItem", "w020300");
        intent.putExtra("SourceType", sourceType);
        intent.putExtra("CallNum", callNum);
        return Robolectric.buildActivity(VoiceCallMainActivity.class, intent).setup().get();
    }

    private static RowDataItem row(String name, String value) {
        RowDataItem item = new RowDataItem();
        item.setFieldName(name);
        item.setFieldValue(value);
        return item;
    }

    /** The contact card's call button opens this screen (SourceType 1); the call is answered. */
    @Test
    public void contactCardCallIsAnswered() throws Exception {
        login();
        ArrayList<RowDataItem> rows = new ArrayList<RowDataItem>();
        rows.add(row("_id", "U002"));
        rows.add(row("联系人", "李四"));
        rows.add(row("呼叫号码", UctSession.PEER));
        if (ClientKernel.getKernel() == null) {
            // the kernel that the login screen creates; the card's own query needs it
            ClientKernel.setMainActivity(Robolectric.buildActivity(Activity.class).get());
            ClientKernel.init();
        }
        Intent card = new Intent("welnonor.com.gktapp.w020300_voicecall.VoiceUsrInfor");
        card.putExtra("SourceWorkItem", "w020300");
        card.putParcelableArrayListExtra("RowDataItem", rows);
        VoiceUsrInfor infor = Robolectric.buildActivity(VoiceUsrInfor.class, card).setup().get();
        infor.findViewById(R.id.c023_btn_callnum).performClick();
        Intent call = shadowOf(infor).getNextStartedActivity();
        assertEquals(VoiceCallMainActivity.class.getName(),
                infor.getPackageManager().resolveActivity(call, 0).activityInfo.name);
        assertEquals(1, call.getIntExtra("SourceType", -1));
        assertEquals(UctSession.PEER, call.getStringExtra("CallNum"));

        VoiceCallMainActivity activity = Robolectric.buildActivity(VoiceCallMainActivity.class, call).setup().get();
        final TextView state = (TextView) activity.findViewById(R.id.c023_txt_callstate);
        final String byTel = activity.getString(R.string.c023_talking, UctSession.PEER);
        final String byName = activity.getString(R.string.c023_talking, "李四");
        UctSession.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String text = state.getText().toString();
                return text.equals(byTel) || text.equals(byName);
            }
        });
    }

    /** SourceType 4: a sent message is listed under "me". */
    @Test
    public void sentShortMessageIsShown() throws Exception {
        VoiceCallMainActivity activity = open(4, UctSession.PEER);
        ((EditText) activity.findViewById(R.id.c023_edit_msg)).setText("收到");
        activity.findViewById(R.id.c023_btn_send).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.c023_lv_msg);
        final String line = activity.getString(R.string.c023_me) + ": 收到";
        UctSession.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                int n = list.getAdapter().getCount();
                return n > 0 && line.equals(list.getAdapter().getItem(n - 1));
            }
        });
        assertEquals("", ((EditText) activity.findViewById(R.id.c023_edit_msg)).getText().toString());
    }
}
