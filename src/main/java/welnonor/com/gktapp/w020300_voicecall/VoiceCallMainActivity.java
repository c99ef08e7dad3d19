/*
 * Runs one UctApi session per screen. onCreate reads SourceType and CallNum, shows only the
 * controls that mode needs and sends the matching request. The buttons and the push-to-talk key
 * send the follow-up requests. The UCT listener callbacks update the state line and close the
 * screen when the peer or group releases. m_sourceType and m_answered together decide what
 * onDestroy tears down, so each mode started in onCreate has its own release there.
 */
package welnonor.com.gktapp.w020300_voicecall;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.uct.IUCTBaseCallListener;
import com.android.uct.IUCTGroupCallListener;
import com.android.uct.UctApi;
import com.android.uct.model.UctDataModelMgr;
import com.android.uct.model.ZShortMsgRecord;

import java.util.ArrayList;
import java.util.Collections;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.TuiSongTongZhi;
import welnonor.com.gktapp.main.ClientMainActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.TuiSongDataItem;

/**
 * 语音通话 / 对讲 / 短信 / 视频. Started with CallNum and SourceType: 0 incoming call, 1 call,
 * 2 view the peer's video, 3 send my video to the peer, 4 short messages, 5 group call,
 * 6 a peer asks to view my video, 7 a peer sends his video, 8 incoming group call.
 */
public class VoiceCallMainActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener, IUCTBaseCallListener, IUCTGroupCallListener, TuiSongTongZhi {

    private int m_sourceType;
    private String m_callNum = "";
    private String m_callName = "";
    /**
     * Set once a call, video request or group call is accepted. For modes 6 and 7, onDestroy uses
     * it to choose between stopping a running stream and declining the request.
     */
    private boolean m_answered = false;
    private TextView m_txtState;
    private SurfaceView m_surface;
    private ArrayAdapter<String> m_msgAdapter;
    /**
     * The rebuild is posted to the UI thread because the adapter backs a ListView, whichever
     * thread the message store notifies on.
     */
    private final DataSetObserver m_msgObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessages();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Without extras or SourceType the screen behaves as an outgoing single call.
            m_sourceType = bundle.getInt("SourceType", 1);
            m_callNum = bundle.getString("CallNum", "");
        }
        // Keeps m_callNum non-null for the equals comparisons in showMessages and UCT_GCallRelInd.
        if (m_callNum == null) m_callNum = "";
        PublicTools.setActivityLayout(this, R.layout.c023_activity_voice_call, R.string.c023_app_name);
        ClientMainActivity.setVoiceCallActivity(this);
        // Without the UCT data manager, the raw number serves as the display name.
        m_callName = (UctApi.getDataMgr() != null) ? UctApi.getNamebyTelphone(m_callNum) : m_callNum;
        m_txtState = (TextView) findViewById(R.id.c023_txt_callstate);
        m_surface = (SurfaceView) findViewById(R.id.c023_surface_video);
        findViewById(R.id.c023_btn_hangup).setOnClickListener(this);
        findViewById(R.id.c023_btn_answer).setOnClickListener(this);
        findViewById(R.id.c023_btn_speaker).setOnClickListener(this);
        findViewById(R.id.c023_btn_switchcamera).setOnClickListener(this);
        findViewById(R.id.c023_btn_send).setOnClickListener(this);
        findViewById(R.id.c023_btn_ptt).setOnTouchListener(this);
        // Registered before any request below is sent, so the confirmations of those requests
        // reach this screen.
        UctApi.addBaseCallListener(this);
        UctApi.addGroupCallListener(this);

        switch (m_sourceType) {
            case 0:// 来电
                setState(R.string.c023_incoming);
                show(R.id.c023_btn_answer, R.id.c023_btn_speaker);
                break;
            case 1:// 单呼
                setState(R.string.c023_calling);
                show(R.id.c023_btn_speaker);
                // A non-zero return means the request was not accepted. The screen stays open
                // showing the ended state until the user hangs up.
                if (UctApi.do_UCTSCallMoReq(m_callNum, 0) != 0) {
                    setState(R.string.c023_ended);
                }
                break;
            case 2:// 查看对方视频
                setState(R.string.c023_video_down);
                show(R.id.c023_surface_video);
                UctApi.do_UCT_PhoneVideoDownReq(m_callNum, "", m_surface);
                break;
            case 3:// 让对方看视频
                setState(R.string.c023_video_up);
                show(R.id.c023_surface_video, R.id.c023_btn_switchcamera);
                UctApi.do_UCT_PhoneVideoUpReq(m_callNum, null, m_surface);
                break;
            case 4:// 短信
                setState(R.string.c023_msg_to);
                show(R.id.c023_lv_msg, R.id.c023_lly_msg);
                m_msgAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
                ((ListView) findViewById(R.id.c023_lv_msg)).setAdapter(m_msgAdapter);
                // The data manager may be missing; the list then stays empty because showMessages
                // returns early too.
                if (UctApi.getDataMgr() != null) {
                    UctApi.getDataMgr().getChangedNotifyer().registerObserver(m_msgObserver);
                    UctApi.getDataMgr().clearUnreadMsg(m_callNum, false);
                }
                showMessages();
                break;
            case 5:// 组呼
                setState(R.string.c023_group);
                show(R.id.c023_btn_ptt, R.id.c023_btn_speaker);
                if (UctApi.do_UCTGCallMoReq(m_callNum) != 0) {
                    setState(R.string.c023_ended);
                }
                break;
            case 6:// 对方请求查看本机视频
                // Modes 6 and 7 only show the request; nothing is sent until Answer is tapped or
                // the screen is destroyed.
                setState(R.string.c023_video_up_ind);
                show(R.id.c023_surface_video, R.id.c023_btn_answer);
                break;
            case 7:// 对方发送视频
                setState(R.string.c023_video_down_ind);
                show(R.id.c023_surface_video, R.id.c023_btn_answer);
                break;
            case 8:// 组呼来电
                setState(R.string.c023_group);
                show(R.id.c023_btn_ptt, R.id.c023_btn_speaker);
                // An incoming group call is already joined, so onDestroy must release it like an
                // outgoing one.
                m_answered = true;
                break;
            default:
                break;
        }
    }

    private void show(int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    private void setState(int resid) {
        // Every state string is formatted with the peer's display name as its argument.
        m_txtState.setText(getString(resid, m_callName));
    }

    /** The messages with this peer, oldest first. */
    private void showMessages() {
        UctDataModelMgr mgr = UctApi.getDataMgr();
        if (m_msgAdapter == null || mgr == null) {
            return;
        }
        ArrayList<ZShortMsgRecord> list = new ArrayList<ZShortMsgRecord>();
        // Outgoing records are matched on the receiver and incoming ones on the sender, with group
        // messages left out.
        for (ZShortMsgRecord r : mgr.getShortMsgList(2)) {
            if (!r.isGroupMsg() && m_callNum.equals(r.getRecvTel())) list.add(r);
        }
        for (ZShortMsgRecord r : mgr.getShortMsgList(1)) {
            if (!r.isGroupMsg() && m_callNum.equals(r.getSendTel())) list.add(r);
        }
        // ZShortMsgRecord's own ordering merges the two lists into one timeline.
        Collections.sort(list);
        m_msgAdapter.clear();
        for (ZShortMsgRecord r : list) {
            // Records of type 2 are labelled with c023_me, all others with the peer's name.
            String who = (r.getType() == 2) ? getString(R.string.c023_me) : m_callName;
            m_msgAdapter.add(who + ": " + r.getContent());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c023_btn_answer:
                // Hidden after one tap so a second response cannot be sent.
                v.setVisibility(View.GONE);
                m_answered = true;
                if (m_sourceType == 0) {
                    UctApi.do_UCTSCallMtRsp();
                    setState(R.string.c023_talking);
                } else if (m_sourceType == 6) {
                    // Accepting with 1 starts the local camera stream, which is why the
                    // switch-camera button appears only now.
                    UctApi.do_UCT_PhoneVideoUpRsp(m_callNum, 1, m_surface);
                    show(R.id.c023_btn_switchcamera);
                } else if (m_sourceType == 7) {
                    UctApi.do_UCT_PhoneVideoDownRsp(m_callNum, 1, "", m_surface);
                }
                break;
            case R.id.c023_btn_hangup:
                // Hang-up only finishes the screen; the actual release is sent from onDestroy.
                finish();
                break;
            case R.id.c023_btn_speaker:
                // The selected state mirrors the speaker, and each tap flips both.
                v.setSelected(!v.isSelected());
                UctApi.do_UCTSetSpeakerOn(v.isSelected(), true);
                break;
            case R.id.c023_btn_switchcamera:
                UctApi.switchCamera();
                break;
            case R.id.c023_btn_send: {
                EditText edt = (EditText) findViewById(R.id.c023_edit_msg);
                String text = edt.getText().toString();
                // The box is cleared only when sending returns 0, so a failed message stays for
                // another try.
                if (text.length() > 0 && UctApi.do_UCTImDataReq(1, m_callNum, text) == 0) {
                    edt.setText("");
                }
                break;
            }
            default:
                break;
        }
    }

    /** 按住讲话: pressing asks for the floor, releasing gives it back. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
            // The press and release confirmations do nothing; the state line changes only through
            // UCT_GCallPressChagInd.
            UctApi.do_UCTGCallPressReq();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
            UctApi.do_UCTGCallPressRelReq();
        }
        // Consuming every event keeps this view receiving the UP or CANCEL that gives the floor
        // back.
        return true;
    }

    /** Leaving the screen ends what it started. */
    @Override
    protected void onDestroy() {
        // Listeners go first, so release indications caused by the teardown below do not call
        // setState or finish on a screen that is closing.
        UctApi.removeBaseCallListener(this);
        UctApi.removeGroupCallListener(this);
        switch (m_sourceType) {
            case 0:
            case 1:
                UctApi.do_UCTSCallRelReq(0);
                break;
            case 2:
                UctApi.do_UCT_StopVideoDown();
                break;
            case 3:
                UctApi.do_UCT_StopVideoUp();
                break;
            case 4:
                if (UctApi.getDataMgr() != null) {
                    UctApi.getDataMgr().getChangedNotifyer().unregisterObserver(m_msgObserver);
                }
                break;
            case 5:
            case 8:
                UctApi.do_UCTGCallRelReq(0, m_callNum);
                break;
            case 6:
                // An answered request stops its stream; an unanswered one is declined by replying
                // 0.
                if (m_answered) UctApi.do_UCT_StopVideoUp();
                else UctApi.do_UCT_PhoneVideoUpRsp(m_callNum, 0, null);
                break;
            case 7:
                if (m_answered) UctApi.do_UCT_StopVideoDown();
                else UctApi.do_UCT_PhoneVideoDownRsp(m_callNum, 0, "", null);
                break;
            default:
                break;
        }
        super.onDestroy();
    }

    @Override
    public void onTuiSongNotify(TuiSongDataItem item) {
        if (item != null && item.getTuiSongNeiRong() != null) {
            Toast.makeText(this, item.getTuiSongNeiRong(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int UCT_SCallMoCfm(String cfmTel, String videoIp) {
        // Only an outgoing single call reacts to the confirmation.
        if (m_sourceType == 1) {
            m_answered = true;
            setState(R.string.c023_talking);
        }
        return 0;
    }

    @Override
    public int UCT_SCallMtInd(String pcCalling, String pcDn, int flag, String pMpIp, String pcName) {
        return 0;
    }

    @Override
    public int UCT_SCallRelInd(int usCause) {
        // Only single calls close on release; the video and message modes ignore this indication.
        if (m_sourceType == 0 || m_sourceType == 1) {
            setState(R.string.c023_ended);
            finish();
        }
        return 0;
    }

    @Override
    public int UCT_GCallMoCfm(int ret) {
        if (m_sourceType == 5) {
            // ret 0 marks the group call as joined; any other value shows the ended state.
            m_answered = (ret == 0);
            if (ret != 0) setState(R.string.c023_ended);
        }
        return 0;
    }

    @Override
    public int UCT_GCallMtInd(int type, int ret, String cGid, String cTalkingTel) {
        return 0;
    }

    @Override
    public int UCT_GCallPressCfm(int ret) {
        return 0;
    }

    @Override
    public int UCT_GCallPressRelCfm(int ret) {
        return 0;
    }

    /** Shows who has the floor. */
    @Override
    public int UCT_GCallPressChagInd(int ret, String cTalkingTel, String cTalkingName) {
        if (m_sourceType == 5 || m_sourceType == 8) {
            // An empty talker means nobody holds the floor, so the plain group state returns.
            if (cTalkingTel == null || cTalkingTel.length() == 0) {
                setState(R.string.c023_group);
            } else {
                String name = (cTalkingName == null || cTalkingName.length() == 0) ? cTalkingTel : cTalkingName;
                m_txtState.setText(getString(R.string.c023_talker, name));
            }
        }
        return 0;
    }

    @Override
    public int UCT_GCallRelInd(int ret, String gid) {
        // Releases of other groups are ignored; the gid must equal CallNum.
        if ((m_sourceType == 5 || m_sourceType == 8) && m_callNum.equals(gid)) {
            setState(R.string.c023_ended);
            finish();
        }
        return 0;
    }
}
