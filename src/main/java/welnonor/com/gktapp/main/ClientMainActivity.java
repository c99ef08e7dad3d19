/*
 * Runs the main screen after login. It builds a four-column grid of the functions that the
 * kernel's auth list permits, refreshes their badge counts from remote queries on resume, and
 * switches between the home and settings panes. It acts as the UCT call, video and short-message
 * listener: it opens the voice call screen, or it forwards a push to whichever registered screen
 * is in front. Remote work runs in inner executor classes, whose results come back through
 * onREUser into handleGui, keyed by callId. Exit either ends a running patrol plan through callIds
 * 6 then 7, or saves an offline position, and then finishes and kills the process.
 */
package welnonor.com.gktapp.main;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerAndroidTTS;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerAuthItem;
import bpower.mobile.kernel.BPowerAuthList;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerBGTaskNotify;
import bpower.mobile.kernel.BPowerBGTaskOp;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.BPUpdateReceiver;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemStringBase;
import bpower.mobile.rpc.BPowerCommNotify;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.uct.IUCTBaseCallListener;
import com.android.uct.IUCTGroupCallListener;
import com.android.uct.IUCTLoginListener;
import com.android.uct.IUCTShortMsgListener;
import com.android.uct.IUCTVideoListener;
import com.android.uct.UctApi;

import welnonor.com.gktapp.BaiduLocation;
import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.bpgmsg.SavePositionService;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.utils.JsonUtils;
import welnonor.com.gktapp.common.activity.CommonQueryDetailsActivity;
import welnonor.com.gktapp.common.utils.ImageCache;
import welnonor.com.gktapp.common.utils.SystemUtils;
import welnonor.com.gktapp.common.utils.ThreadManager;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.framework.common.ViewUtils;
import welnonor.com.gktapp.framework.view.GridDividerItemDecoration;
import welnonor.com.gktapp.lib.WelnonorUctInit;
import welnonor.com.gktapp.lib.DBService_bak;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.IntentUtils;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.MobileManager;
import welnonor.com.gktapp.lib.PollingUtils;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.memoryUtils;
import welnonor.com.gktapp.main.adapter.CustomAdapter;
import welnonor.com.gktapp.main.bean.FunctionItem;
import welnonor.com.gktapp.message.NotificationUtils;
import welnonor.com.gktapp.order.MessageListActivity;
import welnonor.com.gktapp.order.db.MessageRepository;
import welnonor.com.gktapp.order.db.model.MessageModel;
import welnonor.com.gktapp.order.service.MessageService;
import welnonor.com.gktapp.pointxuncha.CaiJi_XunCha_Activity;
import welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.C021_RenWuActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.TuiSongDataItem;
import welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity;
import welnonor.com.gktapp.xuncha.C020_XunChaService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the kernel and task notify callbacks, the adapter's item click and the five UCT
 * listener interfaces. The same instance is added to UctApi in onCreate or in handleGui's callId 1
 * case. Four of these listeners are removed again in finish; the login listener is not among them.
 */
public class ClientMainActivity extends BPowerRPCActivity implements BPowerCommNotify, BPowerBGTaskNotify ,
        CustomAdapter.OnItemClick,
        IUCTLoginListener,// 登录接口
        IUCTShortMsgListener,//短信息接口
        IUCTVideoListener, // 远程视频通信处理接口
        IUCTBaseCallListener,// 单呼接口
        IUCTGroupCallListener // 组呼接口
{
    /**
     * When MsgToShow is non-null, onCreate shows it once in a message box titled TitleToShow and
     * then clears it, so a later onCreate does not repeat it.
     */
    public static String TitleToShow;
    public static String MsgToShow;
    /**
     * These IDs serve as executor IDs passed to setID and, for GetParamOrSubmitExecutor, also as
     * callId values. handleGui, onREDone and onREError switch on them, so each must stay distinct
     * from the literal callIds 1, 6, 7 and 8.
     */
    private static final int ID_AUTO_UPDATE = 33;
    private static final int ID_START_BGTASK = 34;
    private static final int ID_STOP_BGTASK = 35;
    /**
     * Message codes for KernelNotifyHandler: onPacketArrival posts MSG_PACKET, and MSG_TOAST shows
     * its obj as a long toast.
     */
    private static final int MSG_PACKET = 3;
    private static final int MSG_TOAST =  4;
    private static final int GETUPDAINFO  = 70;
    private static final int ID_OFFLINE = 68;
    private static final int ID_ONLINE = 69;
    private static final int GETEVENTCOUNT = 88;
    private static final int GETGRIDNO = 89;
    /**
     * Screens place themselves here through the static setters. UCT_ImDataInd forwards pushes to a
     * screen only while its entry is non-null and that screen is in front; a null entry simply
     * skips that screen.
     */
    private static C021_DiaoDuGuanLiMainActivity m_diaoduactivity = null;
    private static C021_RenWuActivity m_renwuactivity = null;
    private static MessageListActivity m_messagelistactivity = null;
    /**
     * Recomputed by exitSystem as whether C020_XunChaService appears among the running services.
     */
    private static boolean bservering = false;

    public static void setDiaoDuActivity(C021_DiaoDuGuanLiMainActivity obj){
        m_diaoduactivity = obj;
    }
    /**
     * Voice call screen reference. UCT_ImDataInd checks it first, ahead of the task and dispatch
     * screens.
     */
    private static VoiceCallMainActivity m_voicecallactivity = null;
    public static void setVoiceCallActivity(VoiceCallMainActivity obj){
        m_voicecallactivity = obj;
    }

    public static void setMessageListActivity(MessageListActivity obj){
        m_messagelistactivity = obj;
    }

    public static C021_DiaoDuGuanLiMainActivity getM_diaoduactivity(){
        return m_diaoduactivity;
    }

    public static void setRenWuActivity(C021_RenWuActivity obj){
        m_renwuactivity = obj;
    }

    /**
     * Holds the GPS warning dialog so that gpsReceive does not open a second one while the first
     * is still showing.
     */
    private Dialog sysDialog;
    /**
     * listArray entries and lng_lat are read and rewritten by callId 8 of GetParamOrSubmitExecutor
     * on the executor's thread.
     */
    private JSONObject centerObject;
    private JSONArray listArray;
    private String[] lng_lat;
    /**
     * Created and registered in onREDone after an auto-update starts, and unregistered in
     * onDestroy when present.
     */
    private BPUpdateReceiver m_cUpdateReceiver;
    /**
     * Uptime stamps of the last two back presses. onBackPressed exits when the older stamp is
     * within 3000 ms of now.
     */
    private long[]mHits=new long[2];
    public Handler handler = new Handler();
    /**
     * Position that callId 8 passes to GPSConvetor.wgs2bd as longitude first, then latitude.
     */
    public double m_dblLat = 0;
    public double m_dblLng = 0;
    JSONObject personObject = new JSONObject();
    JSONObject eventObject = new JSONObject();
    public String m_centerName = "";
    public String m_centerPhone = "";
    public String m_centerPhoto = "";
    public String m_centerUserType = "";
    public String m_centerOrg = "";

    private ImageButton refresh_btn;
    private LinearLayout statistic_btn_llt;
    private TextView table_title;
    private LinearLayout table_head;
    public WebView webView;
    /**
     * Kernel auth list, cached by getAuth_func_list and showWorkList. getWorkIndex iterates it, so
     * one of those two must have run first.
     */
    private BPowerAuthList m_WorkList;
    /**
     * Maps a background task name to "action[,data uri]". startBGTasks and stopBGTasks read it,
     * and finish stops tasks only when it is non-empty.
     */
    private HashMap<String, String> m_BGTaskList;
    /**
     * SharedPreferences file that holds the current patrol plan number (计划编号) and weather (天气),
     * read by callIds 6 and 7.
     */
    private final String PREFERENCE_XUNCHA = "xuncha";
    /**
     * Lets checkXunChaTips raise the new-patrol prompt only on its first load that returns rows
     * for each activity instance.
     */
    private boolean isFirstLoad = true;
    /**
     * Created lazily by whichever query task or executor case needs it first.
     */
    private CommonAPI commonApi;
    /**
     * Built when the activity is constructed, so its no-argument Handler binds to the constructing
     * thread's looper, which is the main thread for an activity. Packets from onPacketArrival are
     * therefore handled there.
     */
    private KernelNotifyHandler m_cOnNotify = new KernelNotifyHandler();
    private GetParamOrSubmitExecutor cExecutorHandler;
    /**
     * Last caller number taken from an incoming single call or from a video indication.
     */
    private String m_callNum = "";
    /**
     * Function list built once by getAuth_func_list. The badge queries write counts into these
     * same objects, and prepareDatas lays them out by position.
     */
    private List<FunctionItem> auth_func_list;
    private String authinfo = null;
    private String mSDCardPath = null;
    private final String APP_FOLDER_NAME = "BNJYFBaiDu";
    private String sOrder;
    /**
     * Returned by getHandler. Being static, it is shared by every instance of this activity.
     */
    public static Handler mainHandler;
    @Bind(R.id.menu)
    ImageButton menu;
    @Bind(R.id.drawerlayout)
    DrawerLayout drawerlayout;

    @Bind(R.id.recycleview)
    RecyclerView recycleview;
    private CustomAdapter adapter;

    @Bind(R.id.main_btn_home)
    ImageButton mainBtnHome;
    @Bind(R.id.main_btn_set)
    ImageButton mainBtnSet;
    @Bind(R.id.main_btn_message)
    ImageButton mainBtnMessage;
    @Bind(R.id.setview)
    LinearLayout setview;
    /**
     * The bottom button currently selected. onClick only acts when a different button is pressed.
     */
    ImageButton selectedBtn;
    /**
     * Builds the function list once: it parses every FunctionItem from the functionList.txt asset
     * and keeps those whose code is among the kernel auth item numbers, in the asset's order.
     * Later calls return the cached list, so changes to the auth list after the first call are not
     * reflected. Example: asset codes w1, w2, w3 with auth items w3, w1 give [w1, w3].
     */
    public List<FunctionItem> getAuth_func_list(){
        if(auth_func_list == null){
            auth_func_list = new ArrayList<>();
            String jsonStr = JsonUtils.getJson(this,"functionList.txt");
            List<FunctionItem> func_list_all = JSON.parseArray(jsonStr,FunctionItem.class);
            m_WorkList = ClientKernel.getKernel().getAuthList();
            // The item numbers are collected first, so each asset entry needs only one contains()
            // test.
            List<String> authList= new ArrayList<>();
            for (int i = 0; i < m_WorkList.size(); i++) {
                BPowerAuthItem item = m_WorkList.get(i);
                String sWorkID       = item.getItemNum();
                authList.add(sWorkID);
            }

            for (FunctionItem item:func_list_all) {
               if(authList.contains(item.getCode())){
                   auth_func_list.add(item);
               }
            }

        }
        return auth_func_list;
    }
    /**
     * Switches between the function grid and the settings pane with show and hide animations and
     * moves the selected state. The message button instead opens the dispatch screen's system
     * message list and leaves the selection unchanged. Pressing the already selected button does
     * nothing.
     */
    @OnClick({R.id.main_btn_home,R.id.main_btn_set,R.id.main_btn_message})
    public void onClick(View view) {
        Animation show_action = AnimationUtils.loadAnimation(this,R.anim.show_action);
        Animation hide_action = AnimationUtils.loadAnimation(this,R.anim.hide_action);
        // Reference comparison with the current selection. It relies on inits having set
        // selectedBtn to the home button before the first click.
        if(selectedBtn!=(ImageButton)view){
            switch (view.getId()){
                case R.id.main_btn_home:

                    mainBtnHome.setSelected(true);
                    selectedBtn.setSelected(false);
                    selectedBtn = mainBtnHome;
                    recycleview.startAnimation(show_action);
                    setview.startAnimation(hide_action);
                    recycleview.setVisibility(View.VISIBLE);
                    setview.setVisibility(View.GONE);
                    // These header views are optional and are checked for null before being
                    // animated, both here and in the settings branch.
                    if(table_title != null){
                        table_title.startAnimation(show_action);
                        table_title.setVisibility(View.VISIBLE);
                    }
                    if(statistic_btn_llt != null) {
                        statistic_btn_llt.startAnimation(show_action);
                        statistic_btn_llt.setVisibility(View.VISIBLE);
                    }
                    if(refresh_btn != null){
                        refresh_btn.startAnimation(show_action);
                        refresh_btn.setVisibility(View.VISIBLE);
                    }
                    if(table_head != null){
                        table_head.startAnimation(show_action);
                        table_head.setVisibility(View.VISIBLE);
                    }

                    break;

                case R.id.main_btn_set:
                    mainBtnSet.setSelected(true);
                    selectedBtn.setSelected(false);
                    selectedBtn = mainBtnSet;
                    setview.startAnimation(show_action);
                    recycleview.startAnimation(hide_action);
                    setview.setVisibility(View.VISIBLE);
                    recycleview.setVisibility(View.GONE);
                    if(table_title != null){
                        table_title.startAnimation(hide_action);
                        table_title.setVisibility(View.GONE);
                    }
                    if(statistic_btn_llt != null) {
                        statistic_btn_llt.startAnimation(hide_action);
                        statistic_btn_llt.setVisibility(View.GONE);
                    }
                    if(refresh_btn != null) {
                        refresh_btn.startAnimation(hide_action);
                        refresh_btn.setVisibility(View.GONE);
                    }
                    if(table_head != null){
                        table_head.startAnimation(hide_action);
                        table_head.setVisibility(View.GONE);
                    }
                    break;
                case  R.id.main_btn_message:
                   // 系统消息: the list that a push's notification opens
                   startActivity(new Intent("welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity",
                           Uri.parse("calltype://w020006:6")));
                    break;
            }


        }

    }

    //设置页点击事件
    @OnClick({R.id.aboutUS_rlt, R.id.update_rlt, R.id.clean_rlt, R.id.exit_rlt})
    public void setClickEvent(View view){
        // Settings rows: about opens ClientAboutActivity; update clears the ini and XML configs
        // and asks the server for version info; clean clears caches through memoryUtils; exit runs
        // the normal exit flow in exitSystem.
        switch (view.getId()){
            case R.id.aboutUS_rlt:
                showAbout();
                break;
            case R.id.update_rlt:
                FileUtil.delIniConfig();
                FileUtil.delXmlConfig();
                // callId and ID are both GETUPDAINFO. The text comes back in handleGui's
                // GETUPDAINFO case, which shows it for confirmation or starts the update directly.
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(ClientMainActivity.this,0);
                cExecutor.setCallId(GETUPDAINFO);
                cExecutor.setID(GETUPDAINFO);
                cExecutor.start();
                break;
            case R.id.clean_rlt:
                memoryUtils.clearBuffer(this);
                break;
            case R.id.exit_rlt:
                exitSystem();
                break;
        }
    }


    /**
     * Handler that reacts to a string obj: "Exit" runs exitSystem and "About" opens the about
     * screen. Any other obj is ignored.
     */
    private class ClientMessageHandler
        extends
        Handler
    {
        public ClientMessageHandler(
            Looper looper)
        {
            super(looper);
        }
 
        public void handleMessage(
            Message msg)
        {
            if( "Exit".equals(msg.obj) )
            {
                exitSystem();
            }
            else
            if( "About".equals(msg.obj) )
            {
                showAbout();
            }
        }
    }

    /**
     * Records a successful login (result 0) as call login state 1, and any nonzero result as 0.
     */
    @Override
    public int UCT_LoginCfm(int nResult, String sMsg, long lParam) {
        if(nResult == 0) {
            BPowerSystemParameters.setCallLoginState(1);
        } else {
            BPowerSystemParameters.setCallLoginState(0);
        }
        return 0;
    }

    @Override
    public int UCT_SCallMoCfm(String sCallNum, String sCallId) {
        return 0;
    }

    /**
     * An incoming single call opens VoiceCallMainActivity with SourceType 0 only when
     * isActivityBackground reports that screen as in the background. Otherwise this method does
     * nothing and still returns 0.
     */
    @Override
    public int UCT_SCallMtInd(String sCallNum, String sCaller, int nType, String sExtra1, String sExtra2) {
        // 跳转到VoiceCallMainActivity进行呼叫接收或者拒绝
        //判断通话窗口是否在后台
        if(!PublicTools.isActivityBackground(this,"welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity")){

        }else {
            m_callNum = sCaller;
            // The call screen is reached by action plus calltype URI. SourceType tells it how the
            // session began: 0 for a single call here, 6 and 7 in the two video indications, and 8
            // for group calls.
            Intent intent = new Intent("welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity", Uri.parse("calltype://w020300"));
            intent.putExtra("SourceWorkItem","w020300");
            intent.putExtra("SourceType",0);
            intent.putExtra("CallNum",sCallNum);
            startActivity(intent);
        }
        return 0;
    }

    @Override
    public int UCT_SCallRelInd(int nCode) {
        return 0;
    }

    /**
     * Video-up request: the same background check and launch as UCT_SCallMtInd, passing SourceType
     * 6 and recording the number in m_callNum.
     */
    @Override
    public int UCT_VideoUpInd(String pcCalling) {
        if(!PublicTools.isActivityBackground(this, "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity")){
        }else {
            String telno = pcCalling;
            m_callNum = telno;
            Intent intent = new Intent("welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity", Uri.parse("calltype://w020300"));
            intent.putExtra("SourceWorkItem", "w020300");
            intent.putExtra("SourceType", 6);
            intent.putExtra("CallNum", telno);
            startActivity(intent);
        }
        return 0;

    }

    /**
     * Stops the outgoing video stream when the platform asks for it to be closed.
     */
    @Override
    public int UCT_CloseVideoUP() {
        UctApi.do_UCT_StopVideoUp();
        return 0;
    }

    @Override
    public int UCT_CfgVideoUp(int width, int height, int FrameRate, int BitRate) {
        return 0;
    }

    @Override
    public int UCT_VideoUpStatus(int status, String msg) {
        return 0;
    }

    @Override
    public int UCT_VideoDownStatus(int status, String msg) {
        return 0;
    }

    /**
     * Video-down indication: opens the call screen with SourceType 7 under the same background
     * check, recording the number first.
     */
    @Override
    public int UCT_VideoDownInd(String pcTelno, String toIp) {

        // 跳转到VoiceCallMainActivity进行呼叫接收或者拒绝
        if(!PublicTools.isActivityBackground(this, "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity")){
        }else {
            String telno = pcTelno;
            m_callNum = telno;
            Intent intent = new Intent("welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity", Uri.parse("calltype://w020300"));
            intent.putExtra("SourceWorkItem", "w020300");
            intent.putExtra("SourceType", 7);
            intent.putExtra("CallNum", telno);
            startActivity(intent);
        }
        return 0;
    }
    /**
     * Routes an instant message push. The content is parsed into a TuiSongDataItem, and the first
     * matching rule wins. First is the voice call screen, if registered and in front. Next is the
     * task screen, if in front and the push carries a cancel reason, a cancel-request reason or
     * feedback for the task id saved under renwu. Then the dispatch screen, if in front. Otherwise
     * a sound and a notification are produced, unless the message list screen is in front.
     */
    @Override
    public int UCT_ImDataInd(String sSender, String sTitle, String sContent)
    {
        LogUtil.e("-UCT_ImDataInd-","--s"+sSender+"--s1"+sTitle+"--s2"+sContent);
        // 解析内容
        TuiSongDataItem getuidata = new TuiSongDataItem();
        getuidata.setTuiSongJson(sContent);
        //领导取消紧急任务原因
        String squxiaoyuanyin = getuidata.getQuXiaoYuanYin();
        String sshenqingquxiaoyuanyin = getuidata.getShenQingQuXiaoYuanYin();
        String sfankuineirong = getuidata.getFanKuiNeiRong();
        String srenwuid = getuidata.getRenwuid();
        // Current task id saved under the renwu preferences. It is compared case-insensitively
        // with the push's task id, so the task screen only hears about its own task.
        String scurrenwuid = PublicTools.getKeyValue(PublicTools.getAppContext(),"renwu","任务编号");
        getuidata.getTaskType();
        if(m_voicecallactivity!=null && !PublicTools.isActivityBackground(PublicTools.getAppContext(),"welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity")){
            // 通话处于前台
            m_voicecallactivity.onTuiSongNotify(getuidata);
        }else if (m_renwuactivity!=null && !PublicTools.isActivityBackground(PublicTools.getAppContext(),"welnonor.com.gktapp.w020001_diaoduguanli.C021_RenWuActivity")&&((squxiaoyuanyin!=null&&!"".equalsIgnoreCase(squxiaoyuanyin)) || (sshenqingquxiaoyuanyin!=null&&!"".equalsIgnoreCase(sshenqingquxiaoyuanyin)) || (sfankuineirong!=null&&!"".equalsIgnoreCase(sfankuineirong))) && scurrenwuid.equalsIgnoreCase(srenwuid)){
            //领导取消任务和审批反馈结果仅在本任务活动界面中通知，不通知任务调度页面
            m_renwuactivity.onTuiSongNotify(getuidata);
        }else if(m_diaoduactivity!=null && !PublicTools.isActivityBackground(PublicTools.getAppContext(),"welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity")){
            // 调度管理单独通知
            m_diaoduactivity.onTuiSongNotify(getuidata);
        }else if(m_messagelistactivity==null || PublicTools.isActivityBackground(PublicTools.getAppContext(),"welnonor.com.gktapp.order.MessageListActivity")){
            // The notification id is always 1, so each new push replaces the previous notification
            // instead of stacking. Tapping it opens the dispatch screen's system message list.
            PublicTools.playSoundOnce(5);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder;
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(sTitle).setContentText(sContent);
            mBuilder.setContentIntent(getDefalutIntent(
                    "welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity",
                    "calltype://w020006:6",
                    Notification.FLAG_AUTO_CANCEL
            ));
            mBuilder.setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.client);
            Notification notify = mBuilder.build();
            //通知
            mNotificationManager.notify(1, notify);
        }
        return 0;
    }

    /**
     * Parses the content as a MessageModel and returns false, storing nothing, when parsing
     * throws. Otherwise it stores the message on a short pool thread and returns true. A
     * notification is sent only when none of the activities in message_register_list is in front.
     * The insert and the notification are independent, so a failed insert still notifies.
     */
    private boolean processMessage(String sSender, String sTitle, String sContent) {
       //1. 转为Message对象
        MessageModel msg = null;
        try {
            msg = JSON.parseObject(sContent, MessageModel.class);
        }catch (Exception e){
            e.printStackTrace();
            return false;  //不处理错误的消息
        }
        final MessageModel finalMsg = msg;
        ThreadManager.getInstance()
                .createShortPool()
                .execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageRepository.insertLocalMessage(finalMsg);
               }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        //2. 已注册的界面在前台时不提醒,否则发送通知
        String[] message_register_list = getResources().getStringArray(R.array.message_register_list);
        for(String item:message_register_list) {
            if(!PublicTools.isActivityBackground(this, item)){
                return true;
            }
        }
        PublicTools.playSoundOnce(5);
        Intent intent = new Intent("welnonor.com.gktapp.order.MessageListActivity",Uri.parse("calltype://"));
        NotificationUtils.sendNotification(
                this,
                "消息",
                "你有一条新消息,请打开查看",
                intent
        );
        return true;
    }

    /**
     * Wraps an action-plus-URI intent in an activity PendingIntent with request code 1. Equal
     * intents with the same request code resolve to the same PendingIntent.
     */
    private PendingIntent  getDefalutIntent(String intentclass,String intentparam,int flags){
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 1, new Intent(intentclass,
                Uri.parse(intentparam)),flags);
        return pendingIntent;
    }
    @Override
    public int UCT_GCallMoCfm(int nCode) {
        return 0;
    }

    /**
     * Group call indication: opens the call screen with SourceType 8. Unlike the single call path,
     * it does not update m_callNum.
     */
    @Override
    public int UCT_GCallMtInd(int nGroupId, int nType, String sTelNo, String sExtra) {
        // 跳转到VoiceCallMainActivity进行呼叫接收或者拒绝
        if(!PublicTools.isActivityBackground(this,"welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity")){
        }else {
            String telno = sTelNo;
            Intent intent = new Intent("welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity", Uri.parse("calltype://w020300"));
            intent.putExtra("SourceWorkItem","w020300");
            intent.putExtra("SourceType",8);
            intent.putExtra("CallNum",telno);
            startActivity(intent);
        }
        return 0;
    }

    @Override
    public int UCT_GCallPressCfm(int nCode) {
        return 0;
    }

    @Override
    public int UCT_GCallPressRelCfm(int nCode) {
        return 0;
    }

    @Override
    public int UCT_GCallPressChagInd(int nCode, String sArg1, String sArg2) {
        return 0;
    }

    @Override
    public int UCT_GCallRelInd(int nCode, String sArg) {
        return 0;
    }

    /**
     * Gives other code access to the static mainHandler.
     */
    public Handler getHandler(){
        return  mainHandler;
    }
    /**
     * Linear scan of the running services for an exact class name match. An empty list gives
     * false.
     */
    private boolean xunChaServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList ,String className){
        boolean bretCode = false;
        for (int i = 0; i < mServiceList.size(); i++) {
            if (className.equals(mServiceList.get(i).service.getClassName())) {
                bretCode = true;
                break;
            }
        }
        return  bretCode;
    }
    /**
     * Exit flow. If the patrol service is running, it asks first; on confirm it starts stopXunCha,
     * whose callId 6 then 7 round trip ends the plan and the process in handleGui. Cancel leaves
     * everything running. With no patrol service, it saves an offline position through the kernel
     * when one exists, stops position polling, finishes and kills the process.
     */
    private void exitSystem()
    {
        bservering  = false;
		String sPrompt = String.format("确定退出\"%s\"？",
				BPowerSystemParameters.THIS_APP_NAME);

		//如果有正在巡查的计划则询问是否结束计划，否则停止坐标采集并退出客户端
        // 获取服务是否运行
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices returns at most 60 entries here, and only those entries are searched
        // for the patrol service.
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(60);

        bservering = xunChaServiceIsStart(mServiceList,"welnonor.com.gktapp.xuncha.C020_XunChaService");
		if( bservering )
		{
            String stitle = String.format("%s确定退出\"%s\"？",
                "有未完成的巡查计划，退出客户端将导致计划终止，",
                BPowerSystemParameters.THIS_APP_NAME);
            PublicTools.showWebDialog(this, "询问",
                    stitle,
                    new PublicTools.DialogAsk()
                    {
                        @Override
                        public boolean confirm()
                        {
                            stopXunCha();
                            return false;
                        }
                        @Override
                        public boolean cancel() {
                            return false;
                        }
                    },R.drawable.dialog_ask);
		}
		else
		{
			//保存用户下线信号
			BPowerKernel cKernel = ClientKernel.getKernel();
			if( cKernel != null )
			{
				BPowerGPSInfo cGpsInfo = new BPowerGPSInfo();
				PublicTools.getGPSInfo(cGpsInfo);
				// Saved before the process is killed, since nothing after killProcess runs.
				cKernel.saveUserPosition(false, cGpsInfo, 5, 1);
			}
            PollingUtils.stopPollingService(this,SavePositionService.class,
                    "welnonor.com.gktapp.bpgmsg.SavePositionService");
			// finish() here also logs out of UCT, stops background tasks and releases the kernel
			// before the process is killed.
			finish();
			int pid = android.os.Process.myPid(); //获取程序当前运行的进程ID
			android.os.Process.killProcess(pid);

		}
    }

    //结束程序并结束当前进程
    private void finishMobile(){
        finish();
        int pid = android.os.Process.myPid(); //获取程序当前运行的进程ID
        android.os.Process.killProcess(pid);
    }
    
    /**
     * Executor user messages arrive here. The executors in this class send callId + 100 as the
     * code, so subtracting 100 gives handleGui the callId. Example: GETUPDAINFO, 70, is sent as
     * 170 and handled as 70. The cancellation messages sent with 100 become 0, which matches no
     * case in handleGui.
     */
    @Override
    public void onREUser(
        BPowerRemoteExecutor cExec,
        int nWhat,
        Object cObj,
        int nArg1,
        int nArg2)
    {
        Message msgdata = new Message();
        msgdata.what = (nWhat - 100);
        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    /**
     * Dispatches executor results by the callId in what. arg1 carries the status: 0 means success
     * with the result in obj, -1 means error text in obj, and other values mean progress or a
     * fallback, as handled per case.
     */
    private void handleGui(Message message){

        Cursor cursor;
        int state;
        switch (message.what) {
            // callId 1 returns the call-centre credentials. A row with a non-empty number and
            // password stores them and logs in to UCT, as onCreate does. Whatever the outcome,
            // including an error, the grid number is requested afterwards.
            case 1:
            {
                switch (message.arg1) {
                    case -1:
                        PublicTools.showWebDialog(this, "查询出错", (String) message.obj, true, R.drawable.dialog_wrong);
                        break;
                    case 0:
                        cursor = (Cursor) (message.obj);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                if (cursor.moveToFirst()) {
                                    // Column 0 is the user id aliased as _id. Columns 1 to 3 are
                                    // the call number, password and server address, in the SELECT
                                    // order of callId 1.
                                    String telNo = cursor.getString(1);
                                    String userPwd = cursor.getString(2);
                                    String serverIp = cursor.getString(3);
                                    // An empty or missing server address falls back to a fixed
                                    // default host, the same one onCreate uses.
                                    if (serverIp == null || serverIp.equals(""))
                                        serverIp = "203.0.113.10";

                                    if (telNo != null && !"".equals(telNo) && userPwd != null && !"".equals(userPwd)) {
                                        BPowerSystemParameters.setCallNum(telNo);
                                        BPowerSystemParameters.setCallNumPassword(userPwd);
                                        BPowerSystemParameters.setCallServer(serverIp);

                                        //云呼叫中心初始化
                                        WelnonorUctInit conwinuct = new WelnonorUctInit(this);
                                        conwinuct.init();
                                        //添加相关回调接口
                                        UctApi.addLoginListener(this);
                                        UctApi.addBaseCallListener(this);
                                        UctApi.addVideoListener(this);
                                        UctApi.addShortMsgListener(this);
                                        UctApi.addGroupCallListener(this);
                                        // Logs out any previous session before sending the new
                                        // login request.
                                        UctApi.do_UCTLogOut();
                                        UctApi.do_UCTLoginReq(telNo, userPwd, serverIp, 0);
                                        PublicTools.yuyinchushihua(this);
                                    }
                                }
                            }
                        }
                        break;
                }
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(ClientMainActivity.this, 0);
                cExecutor.setCallId(GETGRIDNO);
                cExecutor.setID(GETGRIDNO);
                cExecutor.start();
                break;
            }
            // callId 6 lists the plan's open sign-in points. state is 1 when no cursor or no rows
            // came back, and 2 when at least one row did. The patrol service is then stopped, and
            // callId 7 submits the plan end with that state. The progress message that case 6
            // sends with arg1 1 matches no branch here and is ignored.
            case 6:
                switch (message.arg1) {
                    case -1:
                        PublicTools.showWebDialog(this, "查询出错", (String) message.obj, true, R.drawable.dialog_wrong);
                        break;
                    case 0:
                        state = 1;
                        if (message.obj != null) {
                            cursor = (Cursor) (message.obj);
                            if (cursor.getCount() > 0) {
                                state = 2;
                            }
                        }
                        stopServiceXuncha();
                        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(ClientMainActivity.this, 0);
                        cExecutor.setParam("计划编号", PublicTools.getKeyValue(this, PREFERENCE_XUNCHA, "计划编号"));
                        cExecutor.setParam("计划完成", state);
                        cExecutor.setID(7);
                        cExecutor.setCallId(7);
                        cExecutor.setTaskSubmit(false);
                        cExecutor.start();
                        break;
                }
                break;

            // callId 7: on success it clears the stored weather, sets the service state
            // preference, stops position polling and ends the process. On failure nothing happens
            // here, so the app stays open.
            case 7:
                switch (message.arg1){

                    case 0:
                        PublicTools.setKeyValue(this, PREFERENCE_XUNCHA, "天气", "");
                        PublicTools.setState(this, PREFERENCE_XUNCHA, getString(R.string.c020_fuwuzhuangtai), true);
                        //保存用户下线信号
                        PollingUtils.stopPollingService(this, SavePositionService.class, "welnonor.com.gktapp.bpgmsg.SavePositionService");
                        finishMobile();
                        break;
                }
                break;
            case 8:
                break;
            case ID_OFFLINE:
                PollingUtils.stopPollingService(this, SavePositionService.class, "welnonor.com.gktapp.bpgmsg.SavePositionService");
                finish();
                int pid = android.os.Process.myPid(); //获取程序当前运行的进程ID
                android.os.Process.killProcess(pid);
            break;
            // Version info. -1 toasts the error text. 0 shows the fetched text, and confirm starts
            // autoUpdate. 1, meaning the file is missing, unreadable or empty, starts autoUpdate
            // without asking.
            case GETUPDAINFO:
            {
                switch (message.arg1) {
                    case -1:
                        PublicTools.displayToast(this, message.obj.toString());
                        break;
                    case 0: {
                    PublicTools.showWebDialog(this, "版本更新信息", (String) message.obj, new PublicTools.DialogAsk() {
                        @Override
                        public boolean confirm() {
                            autoUpdate();
                            return true;
                        }

                        @Override
                        public boolean cancel() {
                            PublicTools.displayToast("你可以在下次运行时进行更新或者自己运行自动更新业务");
                            return true;
                        }
                    }, R.drawable.dialog_ask);
                    }
                    break;
                    case 1:
                        autoUpdate();
                        break;
                }
                break;
            }
            // The rows are (title, count) pairs. Each function whose title matches gets that count
            // as its badge, and the grid is rebuilt. Example: a row (T, "3") gives the item titled
            // T a badge of 3. An empty cursor toasts that nothing is pending but still rebuilds.
            // Other non-zero, non-error arg1 values set the activity title from obj.
            case GETEVENTCOUNT:
                if(message.arg1 == 0){
                    cursor = (Cursor)message.obj;
                    Map<String,Integer> map = new HashMap<>();
                    if(cursor.getCount()>0){
                            while(cursor.moveToNext()){
                                map.put(cursor.getString(0),Integer.valueOf(cursor.getString(1)));
                            }
                    }else {
                        PublicTools.displayToast(this,"无待办事项");
                    }
                    // Closed once the counts are copied into map, before the badge loop, which no
                    // longer needs the cursor.
                    cursor.close();
                    List<FunctionItem> list = getAuth_func_list();
                    Iterator<FunctionItem> it = list.iterator();
                    while(it.hasNext()){
                        FunctionItem item = it.next();
                        if(map.containsKey(item.getTitle()))
                            item.setBadgeCount(map.get(item.getTitle()));
                    }
                    prepareDatas();
                }else if(message.arg1 == -1) {
                    PublicTools.displayToast(this, (String) message.obj);
                }else {
                    PublicTools.setActivityTitle(this,(String)message.obj);
                }
                break;
    }
}
    /**
     * Turns the patrol service off: clears the isXCServiceForever flag, cancels the alarm aimed at
     * C020_XunChaService and stops the service. The alarm is only cancelled if this PendingIntent
     * matches the scheduled one in target class and request code 0.
     */
    private void stopServiceXuncha(){
        SharedPreferences sp = getSharedPreferences("config",MODE_PRIVATE);
        SharedPreferences.Editor edit=sp.edit();      	  // private存入的编辑器
        edit.putBoolean("isXCServiceForever",false);
        // commit writes synchronously, so the flag is stored before the alarm is cancelled and the
        // service stopped.
        edit.commit();

        AlarmManager am_stop = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent intent_stop = new Intent(ClientMainActivity.this,C020_XunChaService.class);
        PendingIntent pendingIntent_stop =  PendingIntent.getService(ClientMainActivity.this,0,intent_stop,0);
        am_stop.cancel(pendingIntent_stop);
        stopService(intent_stop);
    }
    /**
     * Starts callId 6 with the saved plan number. handleGui then chains the result into callId 7.
     */
    private void stopXunCha() {
        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(ClientMainActivity.this,0);
        cExecutor.setParam("计划编号", PublicTools.getKeyValue(ClientMainActivity.this, PREFERENCE_XUNCHA, "计划编号"));
        cExecutor.setID(6);
        cExecutor.setCallId(6);
        cExecutor.start();
    }
    // 自动更新
    private void autoUpdate() {
	    // Runs AutoUpadteExecutor. onREDone under ID_AUTO_UPDATE then decides, from its error
	    // code, whether ClientKernel.autoUpdate runs.
	    AutoUpadteExecutor cExecutor = new AutoUpadteExecutor(this, 0);
	    cExecutor.setID(ID_AUTO_UPDATE);
	    cExecutor.start();
    }
    // 启动后台线程
    private void startBackgroundTasks()
    {
	    // The executor's internalRun calls startBGTasks on the executor's own thread.
	    StartBGTasksExecutor cExecutor = new StartBGTasksExecutor(this, 0);
	    cExecutor.setID(ID_START_BGTASK);
	    cExecutor.start();
    }

    // 停止后台线程
    private void stopBackgroundTasks()
    {
        // Unlike startBackgroundTasks, this calls stopBGTasks directly on the calling thread,
        // including its 50 ms pauses between tasks, instead of starting the executor.
        StartBGTasksExecutor cExecutor = new StartBGTasksExecutor(this, 0);
        cExecutor.setID(ID_STOP_BGTASK);
        cExecutor.stopBGTasks();
    }
    // 显示主窗体
    private void showMainForm()
    {
    	// The title uses the part of the full user name before the first @ and the server name
    	// property, which defaults to 未知. Example: "u1@srv" gives "u1"; an empty name gives an
    	// empty user part.
    	String[] yUser = ClientKernel.getKernel().getUserFullName().split("@");
    	String sUser = "";
    	if( yUser.length > 0 )
    		sUser = yUser[0];
    	
    	String sServerName = ClientKernel.getKernel().getUserPropertyStr("服务器参数.服务器名称");
		if( sServerName == null )
			sServerName = "未知";
    	
    	PublicTools.setActivityTitleNew(this, ClientConst.getAppTitle()+" - "+sServerName+" - "+sUser, webView);
    	PublicTools.dbPower = new DBService_bak(this);

    }

    /**
     * Compares the installed version with the 全局参数.安卓版客户端版本 property, ignoring case. Any
     * difference, including a missing remote value, requests the version info (GETUPDAINFO), so a
     * newer local build also triggers it. When the launching intent has no positive flags extra,
     * it also sets up TTS and registers this activity for background task notifications.
     */
    private void showautoupdate(){
        int nFlags = (int)getIntent().getIntExtra("flags", -1);
                String sRemoteVer = ClientKernel.getKernel().getUserPropertyStr("全局参数.安卓版客户端版本");
        String app_version = SystemUtils.getAppVersion(this);
        if(!app_version.equalsIgnoreCase(sRemoteVer)){
            // 版本不匹配直接更新版本
            GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
            cExecutor.setCallId(GETUPDAINFO);
            cExecutor.setID(GETUPDAINFO);
            cExecutor.start();
        } else {
            PublicTools.displayLongToast("当前已是最新版本");
        }
        if(nFlags <= 0) {
            //预装载任务列表
            ClientKernel.getKernel().getUserPropertyStr("全局参数.安卓预装载服务清单");
            //读取使用TTS
            String sUseTTS = ClientKernel.getKernel().getUserPropertyStr("个人参数.使用TTS");
            // The TTS mode changes only when the property is non-empty. Non-numeric text gives
            // mode 0 through StrToIntDef.
            if (Delphi.Length(sUseTTS) > 0) {
                int nUseTTS = Delphi.StrToIntDef(sUseTTS, 0);
                BPowerAndroidTTS.setDefaultTTSMode(nUseTTS);
            }
            BPowerAndroidTTS.createTTS(ClientMainActivity.this, null, false);
            // 获取后台任务
            BPowerBGTaskOp cTaskOp = ClientKernel.getKernel().getTaskOp();
            cTaskOp.setNotifyObject(this);
        }
    }

    /**
     * A non-negative number is looked up through the icon map. Anything else is first tried as a
     * drawable name, falling back to the map when no such drawable exists. Example: "12" goes
     * straight to findMapIcon("12"), while "-1" is tried as a drawable name first.
     */
    private int findDrawableResID(String sResName)
    {
    	try
    	{
    		int nID = Integer.parseInt(sResName);
    		if( nID >= 0 )
    		{
    			return findMapIcon(sResName);
    		}
    	}
    	catch( Exception e )
    	{
    	}

    	int nID = getResources().getIdentifier(sResName, "drawable", getPackageName()); 
    	if( nID <= 0 )
    		nID = findMapIcon(sResName);
        return nID;
    }
    
    /**
     * Reads icon.<name> from the bpower.mobile.client preferences, defaulting to deficon, and
     * resolves that drawable name. It gives 0 when the mapped name is not a drawable in this
     * package.
     */
    private int findMapIcon(String sResName)
    {
    	SharedPreferences  settings = getSharedPreferences("bpower.mobile.client", Context.MODE_PRIVATE);
    	String sRealName = settings.getString("icon."+sResName, "deficon");
    	int result = getResources().getIdentifier(sRealName, "drawable", getPackageName());
    	
    	return result;
    }

    /**
     * Opens the about screen with the installed version and the fixed ClientConst strings as
     * extras.
     */
    private void showAbout()
    {
    	String app_version = SystemUtils.getAppVersion(this);
        Intent intent = new Intent().setClass(ClientMainActivity.this, ClientAboutActivity.class)
        .putExtra("software", ClientConst.getSoftware())
        .putExtra("address", ClientConst.getAddress())
        .putExtra("version", app_version)
        .putExtra("company", ClientConst.getCompany())
        .putExtra("phone", ClientConst.getHotLine());

        ClientMainActivity.this.startActivity(intent); 
    }

    // 显示功能授权列表
    private void showWorkList()
    {
        // Refreshes m_WorkList, so that getWorkIndex searches the kernel's current auth list.
        m_WorkList = ClientKernel.getKernel().getAuthList();
    }

    /**
     * Tears down in this order: UCT listeners and session, background tasks, kernel and
     * PublicTools, the kernel service when the start mode is "1", then this package's background
     * processes, and finally the activity. onCreate also reaches this point when there is no
     * kernel, before any listener was added.
     */
    public void finish()
    {
        UctApi.removeBaseCallListener(this);//去掉监听
        UctApi.removeVideoListener(this);
        UctApi.removeShortMsgListener(this);
        UctApi.removeGroupCallListener(this);
        UctApi.do_UCTLogOut();
        UctApi.do_UCTEnd();

        if (m_BGTaskList != null && !m_BGTaskList.isEmpty()) //关闭后台服务
        {
            stopBackgroundTasks();
        }

        // 释放通讯服务
        ClientKernel.finish();
        PublicTools.finish();
        
        if( "1".equals(ClientConst.getKernelStartMode()) )
        {
        	Intent cIntent = new Intent("welnonor.com.gktapp.ClientKernelService").setPackage(getPackageName());
        	stopService(cIntent);
        }
        
        ClientConst.logMsg("正在结束程序");
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(getPackageName());
        super.finish();
    }

    /**
     * With exit style "0", a second back press within 3 seconds exits through exitSystem, and a
     * single press shows a hint. Any other style sends the app to the home screen without exiting.
     * Example: presses at uptime 10000 and 11500 leave mHits as [10000, 11500]; 10000 >= 11500 -
     * 3000, so it exits.
     */
    @Override
    public void onBackPressed() {
    	boolean bExit = "0".equals(ClientConst.gettuichufangshi(true));
    	if (bExit)
    	{
            System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
        	mHits[mHits.length-1] = SystemClock.uptimeMillis();
        	if (mHits[0] >= (SystemClock.uptimeMillis()-3000)){
        		exitSystem();
			 }else{
        		Toast.makeText(ClientMainActivity.this,"再点击一次退出管控通...",Toast.LENGTH_SHORT).show();
        	}
        }
    	else
        {
    		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
    		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		homeIntent.addCategory(Intent.CATEGORY_HOME);
    		startActivity(homeIntent);
        }
    }

    /**
     * The startup order matters. The kernel must exist, receivers are registered next, and inits
     * sets the content view before any bound view is used; then come the update check, position
     * polling and UCT login. With stored call credentials it logs in at once and requests the grid
     * number. Without them, callId 1 fetches the credentials, and handleGui logs in and requests
     * the grid number afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {    
        super.onCreate(savedInstanceState);

        // Without a kernel the screen closes immediately. finish still runs its full teardown,
        // including the UCT logout and kernel release.
        if (ClientKernel.getKernel() == null)
        {
        	ClientConst.logMsg("ClientMainActivity.onCreate: kernel == null");
        	finish();
        	// 广播未注册，onDestroy 不应注销
        	netReceive = null;
        	gpsReceive = null;
        	return;
        }

        // 通知服务内核主窗口信息
        ClientKernel.setMainActivity(this);
        // 注册通知
        ClientKernel.getKernel().regNotify(this);
        //注册网络广播
        registerNetBrocast();
        //注册GPS广播
        registerGPSBrocast();
        //初始化配置项
        initServerParams();

        inits();
        // 登录时收到的服务器通知
        if (MsgToShow != null)
        {
            new BPowerAndroidMsgBox(this, MsgToShow, TitleToShow, 0, 0, null).show();
            MsgToShow = null;
        }
        //启动百度定位
        PublicTools.startBaiduLbs((BaiduLocation) getApplication());
        Looper mLooper = Looper.getMainLooper();
        // Below API 14 only a warning is shown, and the version check and TTS setup in
        // showautoupdate are skipped.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            PublicTools.displayLongToast("Android版本过低，无法使用新版管控通");
        }else {
            showautoupdate();
        }
        /////////// 启动采集坐标任务 //////////////////////
        String isSavePos = ClientKernel.getKernel().getUserPropertyStr("个人参数.是否发送GPS信号");
        // Position polling starts unless the property is exactly 否. A missing property also starts
        // it.
        if(!"否".equals(isSavePos)){
            startServiceSavePos();
        }
        ///////////////////////////////////////////////////////////
        //读取待处理业务轮询周期
        String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.待处理业务轮询周期");
        int m_ibangdingshuaxinjiange=0;
        if( svalue != null )
            try
            {
                m_ibangdingshuaxinjiange = Integer.valueOf(svalue);
            }
            catch( Exception e )
            {
            }

        String m_username = ClientKernel.getKernel().getUserNum();
        // In debug mode, a box at the top of the screen shows the login IMSI and the connect host.
        if(ClientConst.getIsDebug())
        {
            String sIMSI = ClientConst.getLoginIMSI();
            BPowerAndroidMsgBox box = new BPowerAndroidMsgBox(this, String.format("登录号: %s\n服务器: %s",
                    sIMSI, ClientKernel.getKernel().getSysParams().getConnectHost()), "登录信息", Gravity.TOP,
                    0, null);
            box.show();
        }

        String telNo = BPowerSystemParameters.getCallNum();
        String userPwd = BPowerSystemParameters.getCallNumPassword();
        String serverIp = BPowerSystemParameters.getCallServer();
        if(telNo!=null && !telNo.equals("") && userPwd!=null && !userPwd.equals("")){
            if(serverIp==null || serverIp.equals(""))
                serverIp = "203.0.113.10";

            //云呼叫中心初始化
            WelnonorUctInit conwinuct = new WelnonorUctInit(this);
            conwinuct.init();

            //添加相关回调接口
            UctApi.addLoginListener(this);
            UctApi.addBaseCallListener(this);
            UctApi.addVideoListener(this);
            UctApi.addShortMsgListener(this);
            UctApi.addGroupCallListener(this);


            UctApi.do_UCTLogOut();
            UctApi.do_UCTLoginReq(telNo, userPwd, serverIp, 0);
            PublicTools.yuyinchushihua(this);
            // 读取网格号
            GetParamOrSubmitExecutor getGridExecutor = new GetParamOrSubmitExecutor(ClientMainActivity.this,0);
            getGridExecutor.setCallId(GETGRIDNO);
            getGridExecutor.setID(GETGRIDNO);
            getGridExecutor.start();
        }else {
            GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(ClientMainActivity.this, 0);
            cExecutor.setCallId(1);
            cExecutor.setID(1);
            cExecutor.start();
        }
    }

    /**
     * Copies the user identity into the public fields and applies the query timeout property to
     * MobileDataProvider.DEF_WAIT_SECONDS. An empty value keeps the current default, and
     * non-numeric text is logged and ignored.
     */
    private void initServerParams() {

        m_centerName = ClientKernel.getKernel().getUserName();
        m_centerPhone = ClientKernel.getKernel().getPhoneNum();
        m_centerUserType = ClientKernel.getKernel().getUserType();
        m_centerOrg = ClientKernel.getKernel().getUserOrg();
        // 设置查询超时时间
        try {
            String timeOut = ClientKernel.getKernel().getUserPropertyStr("全局参数.数据查询超时时间");
            if(!TextUtils.isEmpty(timeOut)){
                MobileDataProvider.DEF_WAIT_SECONDS = Integer.parseInt(timeOut);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * Toasts the network state on every connectivity change. The receiver is unregistered in
     * onDestroy.
     */
    private void registerNetBrocast() {
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(netReceive, netFilter);

    }

    private void registerGPSBrocast() {
        IntentFilter GpsFileter = new IntentFilter();
        GpsFileter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        GpsFileter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(gpsReceive,GpsFileter);
    }
    /**
     * On a location provider change, shows the GPS prompt if GPS is off and no prompt is already
     * showing. Confirm opens the location settings through PublicTools.openGps.
     */
    private BroadcastReceiver gpsReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                // 判断GPS模块是否开启，如果没有则提示开启
                if (!locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if(sysDialog == null || !sysDialog.isShowing()) {
                        sysDialog = PublicTools.showSysWebTipDialog(
                                ClientMainActivity.this,
                                "信息",
                                "检测到GPS状态发生变化,请确认开启GPS,否则会影响工作和考核.按确定后将弹出\"位置设置\"对话框. \n请勾选\"使用GPS卫星\"",
                                new PublicTools.DialogAsk() {
                                    @Override
                                    public boolean confirm() {
                                        PublicTools.openGps(ClientMainActivity.this);
                                        return false;
                                    }

                                    @Override
                                    public boolean cancel() {
                                        return false;
                                    }
                                },
                                false, R.drawable.dialog_tip);
                    }
                }
            }
        }
    };

    private BroadcastReceiver netReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                System.out.println("网络状态改变");
                if(info != null && info.isAvailable() && info.isConnected()){
                    ViewUtils.showToast(ClientMainActivity.this,"网络连接正常!");
                }else{
                    ViewUtils.showToast(ClientMainActivity.this,"当前网络异常,请到设置检查网络设置");
                }
            }
        }
    };


    /**
     * Binds the views, builds the adapter through prepareDatas before attaching it, and sets up a
     * 4-column grid. It also clears the XML config on a short pool thread. When function w020117
     * is authorized, it reads that function's polling interval and binds MessageService.
     */
    private void inits() {
        //初始化视图
        setContentView(R.layout.gkt_activity_main);

         ButterKnife.bind(this);
         prepareDatas();
         recycleview.setHasFixedSize(true);
        recycleview.setAdapter(adapter);
        final GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 and every group header span the full row; every other cell takes one
                // column. Example: with headers at 0 and 9, those two take 4 columns each, and
                // positions 1 to 8 take one each.
                return (adapter.getGroupMap().containsKey(position) || position == 0 ) ?
                        manager.getSpanCount() : 1;
            }
        });
        recycleview.setLayoutManager(manager);
        GridDividerItemDecoration itemDecoration = new GridDividerItemDecoration(this, R.drawable.grid_divider);
        recycleview.addItemDecoration(itemDecoration);
         recycleview.setBackgroundColor(Color.WHITE);
        adapter.setOnItemClickListener(this);

        mainBtnHome.setSelected(true);
        selectedBtn = mainBtnHome;
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // 清除XML配置
                FileUtil.delXmlConfig();
            }
        });

        // 根据是否有通讯编号建立消息通知服务
        List<FunctionItem> list = getAuth_func_list();
        // Only the first w020117 match binds the service. The connection callbacks are empty; with
        // BIND_AUTO_CREATE the binding keeps the service created while it is bound.
        for (FunctionItem item : list) {
            if ("w020117".equalsIgnoreCase(item.getCode())) {
                try {
                    String time = ClientKernel.getKernel().getUserPropertyStr("全局参数.通讯轮询间隔时间");
                    if(!TextUtils.isEmpty(time)){
                        StaticValue.MESSAGEPERIOD = Long.parseLong(time);
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                Intent messageService = new Intent(this, MessageService.class);
                ServiceConnection mServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {

                    }
                };
                bindService(messageService, mServiceConnection, Context.BIND_AUTO_CREATE);
                break;
            }
        }
    }

    /**
     * Background query 10105 fetches unfinished fixed-point patrol counts for this user and grid,
     * and badges are set by title. On the first load with rows per instance, a positive 定点巡查 count
     * gives result 3 and a prompt: confirm opens CaiJi_XunCha_Activity, and cancel continues with
     * checkHeChaCount. Result 0 goes straight to checkHeChaCount, which rebuilds the grid.
     */
    private void checkXunChaTips() {
        new AsyncTask<Void, Void, Integer>(){
            @Override
            protected Integer doInBackground(Void... params) {
                try{
                    // Looper.prepare throws when the pooled AsyncTask thread already has a looper
                    // from an earlier run, so that exception is caught and ignored.
                    Looper.prepare();
                } catch (Exception e){
                    e.printStackTrace();
                }

                if (commonApi == null) {
                    commonApi = new CommonAPI(ClientMainActivity.this);
                }
                int resultCode = -1;
                Cursor cursor = null;
                Map<String,Integer> map = new HashMap<>();
                try {
                    StringBuilder queryText = new StringBuilder();
                    // The query text is comma-separated key=value pairs. StaticValue.userGridNo
                    // comes from the GETGRIDNO call, and if it is still null, append writes the
                    // text "null".
                    queryText.append("wanchengzhuangtai=未完成");
                    queryText.append(",userid=").append(ClientKernel.getKernel().getUserNum());
                    queryText.append(",wanggebianma=").append(StaticValue.userGridNo);
                    AndroidRPCThreadExecutor executor = new AndroidRPCThreadExecutor(ClientKernel.getKernel(), ClientMainActivity.this, null, 0);
                    cursor = commonApi.getFromMobileData(executor, 10105, queryText.toString());
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            map.put(cursor.getString(0), Integer.valueOf(cursor.getString(1)));
                        }
                    }
                    List<FunctionItem> list = getAuth_func_list();
                    Iterator<FunctionItem> it = list.iterator();
                    while(it.hasNext()){
                        FunctionItem item = it.next();
                        if(map.containsKey(item.getTitle())){
                            item.setBadgeCount(map.get(item.getTitle()));
                        }
                    }
                    resultCode = 0;
                    // isFirstLoad turns false only when the query returned rows, so an empty first
                    // result leaves the prompt possible on the next resume.
                    if (cursor != null && cursor.getCount()>0 ) {
                        if(isFirstLoad) {
                            isFirstLoad = false;
                            int count = map.get("定点巡查");
                            if(count>0){
                                resultCode = 3;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.d(this.getClass().getSimpleName(), e.toString());
                    resultCode = -1;
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return resultCode;
            }
            @Override
            protected void onPostExecute(Integer result) {
                // Result 3 returns before super.onPostExecute. The badges set in the background
                // only show once checkHeChaCount rebuilds the grid after cancel, or on a later
                // resume.
                if (result == 3) {
                    // The count is read back from the badge that doInBackground set on the
                    // matching function.
                    int count = 0;
                    List<FunctionItem> list = getAuth_func_list();
                    for(FunctionItem item : list){
                        if("定点巡查".equals(item.getTitle())){
                            count = item.getBadgeCount();
                            break;
                        }
                    }
                    PublicTools.showWebTipDialog(
                            ClientMainActivity.this,
                            "消息提醒",
                            "你有新的(" + count + "件)定点巡查任务,请查看!",
                            new PublicTools.DialogAsk() {
                                @Override
                                public boolean confirm() {
                                    IntentUtils.startActivity(ClientMainActivity.this, CaiJi_XunCha_Activity.class);
                                    return false;
                                }

                                @Override
                                public boolean cancel() {
                                    checkHeChaCount();
                                    return false;
                                }
                            }, R.drawable.dialog_tip);
                    return;
                } else if (result == 0) {
                    checkHeChaCount();
                } else {
                        LogUtil.d(ClientMainActivity.this.getClass().getSimpleName(),"获取待办事项失败,cursor=null");
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
    /**
     * 查询待办事项
     */
    private void checkEventCount(){
        // Merges two queries into one title-to-count map: event reports by user (10010), and
        // fixed-point patrol by org and group (10014). For the same title, a row from the later
        // query overwrites the earlier one. Every function whose title is missing gets badge 0,
        // except 定点巡查, which keeps its previous badge. Result 0 rebuilds the grid; failure only
        // logs.
        new AsyncTask<Void, Void, Integer>(){
            @Override
            protected Integer doInBackground(Void... params) {
                try{
                    Looper.prepare();
                } catch (Exception e){
                    e.printStackTrace();
                }

                if (commonApi == null) {
                    commonApi = new CommonAPI(ClientMainActivity.this);
                }
                int resultCode = -1;
                Cursor cursor = null;
                Cursor cursor1 = null;
                Map<String,Integer> map = new HashMap<>();
                try {
                    // 事件上报查询
                    StringBuilder queryText = new StringBuilder();
                    queryText.append("userid=").append(ClientKernel.getKernel().getUserNum());
                    AndroidRPCThreadExecutor executor = new AndroidRPCThreadExecutor(ClientKernel.getKernel(), ClientMainActivity.this, null, 0);
                    cursor = commonApi.getFromMobileData(executor, 10010, queryText.toString());
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            map.put(cursor.getString(0), Integer.valueOf(cursor.getString(1)));
                        }
                    }
                    // 定点巡查查询
                    StringBuilder _queryText = new StringBuilder();
                    _queryText.append("orgid=").append(ClientKernel.getKernel().getUserOrgID());
                    // StaticValue.zu is filled by the GETGRIDNO call.
                    _queryText.append(",zu=").append(StaticValue.zu);
                    AndroidRPCThreadExecutor executor_xuncha = new AndroidRPCThreadExecutor(ClientKernel.getKernel(), ClientMainActivity.this, null, 0);
                    cursor1 = commonApi.getFromMobileData(executor_xuncha, 10014, _queryText.toString());
                    if (cursor1 != null && cursor1.getCount() > 0) {
                        while (cursor1.moveToNext()) {
                            map.put(cursor1.getString(0), Integer.valueOf(cursor1.getString(1)));
                        }
                    }
                    List<FunctionItem> list = getAuth_func_list();
                    Iterator<FunctionItem> it = list.iterator();
                    while(it.hasNext()){
                        FunctionItem item = it.next();
                        if(map.containsKey(item.getTitle())){
                            item.setBadgeCount(map.get(item.getTitle()));
                            continue;
                        }
                        if(!"定点巡查".equals(item.getTitle())){
                            item.setBadgeCount(0);
                        }
                    }
                    resultCode = 0;
                } catch (Exception e) {
                    LogUtil.d(this.getClass().getSimpleName(), e.toString());
                    resultCode = -1;
                } finally {
                    try {
                        cursor.close();
                        cursor1.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return resultCode;
            }
            @Override
            protected void onPostExecute(Integer result) {
                if (result == 0) {
                    prepareDatas();
                    super.onPostExecute(result);
                } else {
                    LogUtil.d(ClientMainActivity.this.getClass().getSimpleName(),"获取待办事项失败,cursor=null");
                }
            }
        }.execute();
    }

    /**
     * Query 10166 takes the bare user number as its text, unlike the key=value form of the other
     * queries. Matching titles get the new count and other badges stay as they were. On success
     * the grid is rebuilt.
     */
    private void checkHeChaCount() {
        new AsyncTask<Void, Void, Integer>(){
            @Override
            protected Integer doInBackground(Void... params) {
                try{
                    Looper.prepare();
                } catch (Exception e){
                    e.printStackTrace();
                }

                if (commonApi == null) {
                    commonApi = new CommonAPI(ClientMainActivity.this);
                }
                int resultCode = -1;
                Cursor cursor = null;
                Map<String,Integer> map = new HashMap<>();
                try {
                    AndroidRPCThreadExecutor executor = new AndroidRPCThreadExecutor(ClientKernel.getKernel(), ClientMainActivity.this, null, 0);
                    cursor = commonApi.getFromMobileData(executor, 10166, ClientKernel.getKernel().getUserNum());
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            map.put(cursor.getString(0), Integer.valueOf(cursor.getString(1)));
                        }
                    }
                    List<FunctionItem> list = getAuth_func_list();
                    Iterator<FunctionItem> it = list.iterator();
                    while(it.hasNext()){
                        FunctionItem item = it.next();
                        if(map.containsKey(item.getTitle())){
                            item.setBadgeCount(map.get(item.getTitle()));
                        }
                    }
                    resultCode = 0;
                } catch (Exception e) {
                    LogUtil.d(this.getClass().getSimpleName(), e.toString());
                    resultCode = -1;
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return resultCode;
            }
            @Override
            protected void onPostExecute(Integer result) {
                if (result == 0) {
                    prepareDatas();
                    super.onPostExecute(result);
                } else {
                    LogUtil.d(ClientMainActivity.this.getClass().getSimpleName(),"获取待办事项失败,cursor=null");
                }
            }
        }.execute();
    }
    /**
     * Lays out the grid by position. Each new group name gets a header position, and before that
     * header the items placed so far are padded with empty FunctionItems up to a multiple of 4.
     * Example: group A with 5 items uses header 0 and items 1 to 5; group B then pads 6 to 8,
     * takes header 9 and puts its first item at 10. A group must be contiguous in the list,
     * because a name seen before never gets a second header.
     */
    private void prepareDatas() {
        //key为position,value为分组名
        Map<Integer,String> map = new HashMap<>();

        //key为position,value为该位置的功能项
        Map<Integer,FunctionItem> itemMap = new HashMap<>();

        int recycleIndex = 0;

        for (FunctionItem item : getAuth_func_list()) {

            //遇到新的分组时需要设置分组的Map
            if (!map.containsValue(item.getGroupName())) {

                //之前的分组不足4个一行时用空元素补齐，数量为%4的余数的补数
                int temp = itemMap.size() % 4;
                int rest = temp == 0 ? 0 : 4 - temp;
                // recycleIndex is 0 only before the first header, so the first group is never
                // padded.
                if (rest != 0 && recycleIndex != 0) {
                    for (int j = 0; j < rest; j++) {
                        FunctionItem otherItem = new FunctionItem();
                        itemMap.put(recycleIndex, otherItem);
                        recycleIndex++;
                    }
                }
                map.put(recycleIndex, item.getGroupName());
                recycleIndex++;
            }
            itemMap.put(recycleIndex, item);
            recycleIndex++;
        }
        // The first call creates the adapter that inits attaches. Later calls swap its maps and
        // redraw.
        if (adapter == null) {
            adapter = new CustomAdapter(map, itemMap,this);
        } else {
            adapter.setGroupMap(map);
            adapter.setItemMap(itemMap);
            adapter.notifyDataSetChanged();
        }
    }

    /** 查询 (Map_Query_Activity) hands back a query: the common query list shows what it finds. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any activity started from here that returns OK with
        // a queryid extra leads to the query list.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("queryid")) {
            startActivity(new Intent(this, CommonQueryDetailsActivity.class).putExtra("callType", "w020501")
                    .putExtra("intentQueryid", data.getIntExtra("queryid", 0)).putExtra("title", data.getStringExtra("title"))
                    .putExtra("querytext", data.getStringExtra("querytext")));
        }
    }

    /**
     * Finds the FunctionItem at the clicked position and the kernel auth item with the same code.
     * A non-empty file name is used as the intent action. Params containing :// become the
     * intent's data URI, and the auth fields go along as extras. Request code 0 routes results to
     * onActivityResult. Launch errors, such as no activity for the action, are shown as a toast.
     */
    @Override
    public void onItemClick(View view, int position) {

        FunctionItem itemF = adapter.getItemMap().get(position);

        BPowerAuthItem item = ClientKernel.getKernel().
                getAuthList().findItemByNum(itemF.getCode());
        try {
            if (item != null) {
                String sWorkType = item.getType();
                String sItemFileName = item.getFileName();
                String sWorkName = item.getItemName();
                String sWorkID = item.getItemNum();

                if (!"".equals(sItemFileName)) {   //不为空则打开
                    String sParam = item.getParams();
                    Intent intent;

                    if (sParam.contains("://")) {

                        intent = new Intent(sItemFileName, Uri
                                .parse(sParam));
                    } else {

                        intent = new Intent(sItemFileName);
                    }

                    intent.putExtra("WorkParam", sParam);
                    intent.putExtra("WorkID", sWorkID);
                    intent.putExtra("WorkName", sWorkName);
                    intent.putExtra("WorkType", sWorkType);
                    intent.putExtra("WorkIcon", item.getIcon());
                    intent.putExtra("Folder", item.getFolder());

                    startActivityForResult(intent, 0);
                }
            }
        } catch (Exception e) {

            PublicTools.displayToast(this, e.toString());
        }
    }
    /**
     * The polling interval comes from the GPS send interval property; it is 300 when the property
     * is missing or not a number. isFirstOnline is reset to true before every start of the polling
     * service.
     */
    private void startServiceSavePos(){
        String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.GPS数据发送间隔");
        int m_ijihuazhouqi=300;
        if( svalue != null )
            try
            {
                m_ijihuazhouqi = Integer.valueOf(svalue);
            }
            catch( Exception e )
            {
            }
        SavePositionService.isFirstOnline = true;
        PollingUtils.startPollingService(ClientMainActivity.this,m_ijihuazhouqi,SavePositionService.class, "welnonor.com.gktapp.bpgmsg.SavePositionService");
    }

	/**
	 * Undoes onCreate's registrations. The receiver null checks cover the early return when no
	 * kernel was present. The image cache is cleared on a long pool thread rather than during
	 * teardown.
	 */
	@Override
    public void onDestroy()
    {
    	ClientConst.logMsg("ClientMainActivity.onDestroy");
    
    
        if(ClientKernel.getKernel() != null)
            ClientKernel.getKernel().unregNotify(this);
        
        if( m_cUpdateReceiver != null )
        	m_cUpdateReceiver.unregister(this);
        if(netReceive != null)
            unregisterReceiver(netReceive);
        if(gpsReceive != null)
            unregisterReceiver(gpsReceive);
        //关闭百度定位
        PublicTools.closeBaiduLbs((BaiduLocation) getApplication());
        ThreadManager.getInstance().createLongPool().execute(new Runnable() {
            @Override
            public void run() {
                ImageCache.getInstance().clear();
            }
        });
        super.onDestroy();
    }

    /**
     * IDs 6 and 7, the patrol-end calls, get a wait dialog. Any other ID gets a progress dialog
     * with the auto-update text.
     */
    public void onREBegin(BPowerRemoteExecutor cExec,
			int nID)
    {
		if( (nID == 6) || (nID == 7) ) {
			createWaitDialog(this, cExec, nID, null, "正在结束巡查计划……",  false);
		} else{
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec, null, "正在启动自动更新功能……",  true, dialogParams);
			cProgDlg.show();
		}
	}

    /**
     * After the base handling, only ID_AUTO_UPDATE acts here. It toasts the executor's total
     * result and, unless the error code equals 57345, starts ClientKernel.autoUpdate and registers
     * a receiver for the outcome. 57345 is the value AutoUpadteExecutor.internalRun returns when
     * no update config is available.
     */
    public void onREDone(
            BPowerRemoteExecutor cExec,
            int nID,
            BPowerPacket cResult)
    {
        super.onREDone(cExec, nID, cResult);
        switch( nID )
        {
            case ID_AUTO_UPDATE:
            {
                String sResult = ((AndroidRPCThreadExecutor)cExec).getTotalResultString();
                if( sResult != "" && sResult != null )
                    PublicTools.displayToast(sResult);
                if( cExec.getErrorCode() != 57345 )
                {
                    ClientKernel.autoUpdate();
                    // 收集升级结果的程序
                    m_cUpdateReceiver = new BPUpdateReceiver();
                    m_cUpdateReceiver.register(this);
                }
            }
            break;
        }
    }

    /**
     * Code 3 is reported as cancelled for any ID. For other codes, background task errors are
     * toasted, and auto-update errors are left to the base class.
     */
    public void onREError(
            BPowerRemoteExecutor cExec,
            int nID,
            int nCode,
            String sError)
    {
        super.onREError(cExec, nID, nCode, sError);
        if( 3 == nCode )
            PublicTools.displayToast("已取消");
        else
            switch( nID )
            {
                case ID_AUTO_UPDATE:
                    break;
                case ID_START_BGTASK:
                case ID_STOP_BGTASK:
                    PublicTools.displayToast(sError);
                    break;
            }
    }

    @Override
    public void onMessage(int nCode, String sMsg, int nMsgLevel)
    {
    }
    
    /**
     * Case-insensitive search of m_WorkList by item number. It returns the first matching index,
     * or -1 when none matches.
     */
    public int getWorkIndex(String sWorkID)
    {
    	int nIndex = -1;
    	
    	for( int i = 0; i < m_WorkList.size(); i++ )
        {
    		BPowerAuthItem item = m_WorkList.get(i);
            if( item.getItemNum().equalsIgnoreCase(sWorkID) )
            {
            	nIndex = i;
            	break;
            }
        }
    	
   		return nIndex;
    }

    public void onConnectChanged(int nConnectLevel)
    {

    }

    /**
     * Hands each packet to KernelNotifyHandler so it is processed on the main thread, and returns
     * 2 to the kernel for every packet.
     */
    public int onPacketArrival(
            BPowerPacket cPkt,
            int nFlags)
    {
        Message cMsg = Message.obtain();
        cMsg.what = MSG_PACKET;
        cMsg.arg1 = nFlags;
        cMsg.obj  = cPkt;

        m_cOnNotify.sendMessage(cMsg);

        return 2;
    }

    public int getNotifyBits()
    {
        return 7;
    }
    
    /**
     * Ignores a null task, and calls where the state did not actually change.
     */
    public void onTaskStateChanged(
    		BPowerBGTask cTask,
    		int nOldState)
    {
    	if( cTask == null || cTask.getState() == nOldState )
    		return;
    	
    	int nNewState = cTask.getState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Refreshes badges whenever the screen comes back. It runs the patrol check if a 定点巡查 function
     * is authorized, else the 综合巡查 count for that user type, else the event counts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean flag = false;
        for (FunctionItem item : getAuth_func_list()) {
            if ("定点巡查".equals(item.getTitle())) {
                flag = true;
                break;
            }
        }
        if (flag) {
            checkXunChaTips();
        } else if ("综合巡查".equals(ClientKernel.getKernel().getUserType())) {
            checkHeChaCount();
        } else {
            checkEventCount();
        }
    }

    // SQL字符串值中的单引号转义
    private static String quoteSql(String value)
    {
        // Doubles single quotes for use inside a quoted SQL literal: a'b becomes a''b. null stays
        // null, which String.format then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Main-thread handler for kernel packets. A packet with command 524288 and function MessageBox
     * shows a box built from its caption and text items, each empty when absent. RunWork looks up
     * the work index of its WorkID. MSG_TOAST shows obj as a long toast.
     */
    private class KernelNotifyHandler
        extends
        Handler
    {
        public KernelNotifyHandler()
        {
        }

        public void handleMessage(Message msg)
        {
            switch( msg.what )
            {
                case  MSG_PACKET:
                {
                    // 处理远程工作指令
                    BPowerPacket cPkt = (BPowerPacket)msg.obj;
                    // Only packets with this command are examined. All others go straight on to
                    // super.handleMessage.
                    if( 524288 == cPkt.getCommand() )
                    {
                    	String sFunc = cPkt.getFuncName();
                    	if( "RunWork".equalsIgnoreCase(sFunc) )
                    	{
                    		int nIndex = -1;
                    		BPowerPacketItemStringBase cItem = cPkt.getStringItem("WorkID");
                    		if( cItem != null )
                    		{
                    			String sWorkID = cItem.getValue();
                    			nIndex = getWorkIndex(sWorkID);
                    		}
                    	}
                    	else
                    	if( "MessageBox".equalsIgnoreCase(sFunc) )
                    	{
                    		String sTitle = "";
                    		String sText  = "";
                    		
                    		BPowerPacketItemStringBase cItem = cPkt.getStringItem("caption");
                    		if( cItem != null )
                    		{
                    			sTitle = cItem.getValue();
                    		}
                    		cItem = cPkt.getStringItem("text");
                    		if( cItem != null )
                    		{
                    			sText = cItem.getValue();
                    		}
                    		new BPowerAndroidMsgBox(ClientMainActivity.this, sText, sTitle, 0, 0, null).show();
                    	}
                    }
                                                
                }
                break;

                case MSG_TOAST:
					PublicTools.displayLongToast((String)msg.obj);
                	break;
				default:
					break;
            }
            super.handleMessage(msg);
        }
    }

    // ----------------------- 内部执行类 ------------------------- //
    class GetParamOrSubmitExecutor
        extends
        AndroidRPCThreadExecutor
    {
        /**
         * type is sent back unchanged as the result object of callId 8.
         */
        private String type;
        private String m_jihuaid = "";
        private String m_sfilename = "";
        private String m_qiandaodianid = "";
        private String m_sql = "";
        /**
         * Plan state that callId 7 sends as 计划完成. 0 selects the start-of-patrol log and error
         * texts; any other value selects the end-of-patrol ones.
         */
        private int m_jihuazhuangtai = 0;
        private boolean bTaskSubmit = false;
        /**
         * Selects the internalRun case. Results go back through sendUserMessage(callId + 100, obj,
         * status, 0).
         */
        private int callId = 0;
        public int flag = 0;

        public GetParamOrSubmitExecutor(
            BPowerKernelWaitCallback iProc,
            int nFlags)
        {
            super(ClientKernel.getKernel(), ClientMainActivity.this, iProc, nFlags);
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        /**
         * Unknown keys are ignored without error, so a misspelt key leaves the field at its empty
         * default.
         */
        public void setParam(String key, String value)
        {
            if( "计划编号".equals(key) )
                m_jihuaid = value;
            else if( "签到图片".equals(key) )
                m_sfilename = value;
            else if( "签到点编号".equals(key) )
                m_qiandaodianid = value;
            else if( "SQL".equals(key) )
                m_sql = value;
        }

        public void setParam(String key, int value)
        {
            if( "计划完成".equals(key) )
                m_jihuazhuangtai = value;
        }

        public void setTaskSubmit(boolean value)
        {
            bTaskSubmit = value;
        }

        public void setCallId(int value)
        {
            callId = value;
        }

        /**
         * Runs one remote call, chosen by callId, on the executor's thread and reports through
         * sendUserMessage. Any exception becomes a -1 message carrying its text. It returns
         * callId, except that ID_ONLINE returns 0 or -1 from the procedure, GETUPDAINFO returns 0
         * once a stream was opened, and cancelled queries return -1.
         */
        protected int internalRun()
        {
            try
            {
                switch( callId )
                {
                    case 1:
                        if( ClientKernel.getKernel() != null )
                        {
                            PublicTools.logDebug("外壳", "正在获取指挥调度信息...");
                            StringBuffer sParam = new StringBuffer();
                            // Joins the user with its call account to fetch the number, password
                            // and server. The user number is escaped with quoteSql.
                            sParam.append(" select a.用户编号 as _id,b.呼叫号码,b.用户密码,b.服务器地址 from 用户 a join 普天语音用户 b on a.普天语音用户电脑编号=b.普天语音用户电脑编号 ");
                            sParam.append(String.format(" where a.用户编号='%s'",
                                    quoteSql(ClientKernel.getKernel().getUserNum())));
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "普天语音用户", null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.ReleaseType = 1;
                            // MaxRows 1: handleGui only reads the first row for the user.
                            cQryParam.MaxRows = 1;
                            // Cancellation is checked before and after the blocking remoteQuery.
                            // The cancel message uses code 100, which handleGui maps to no case.
                            if( m_bCancel )
                            {
                                sendUserMessage(100, "获取指挥调度信息已被您取消", 0, 0);
                                return -1;
                            }
                            int icount = remoteQuery(cQryParam, 30);
                            if( m_bCancel )
                            {
                                sendUserMessage(100, "获取指挥调度信息已被您取消", 0, 0);
                                return -1;
                            }
                            // remoteQuery returns -1 on failure, so zero rows still count as
                            // success and send an empty cursor.
                            if( icount > -1 )
                            {
                                Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                sendUserMessage(callId + 100, cursor, 0, 0);
                            }
                            else
                            {
                                String sError = String.format("获取指挥调度信息失败，原因：%s", cQryParam.ErrMsg);
                                PublicTools.logDebug("外壳", sError);
                                sendUserMessage(callId + 100, sError, -1, 0);
                            }
                        }
                        break;
                    case 6:
                        if( ClientKernel.getKernel() != null )
                        {
                            PublicTools.logDebug("巡查", "正在获取签到点...");
                            // Progress message with arg1 1, sent before the query; handleGui's
                            // case 6 has no branch for it.
                            sendUserMessage(callId + 100, "正在获取签到点...", 1, 0);
                            StringBuffer sParam = new StringBuffer();
                            // Selects the plan's sign-in points whose state is not 1. handleGui
                            // only checks whether any came back.
                            sParam.append("select 签到点电脑编号 from 签到点 where 计划编号='")
                                    .append(quoteSql(m_jihuaid)).append("'")
                                    .append(" and (签到点状态<>1)");
                            StringBuffer sErrMsg = new StringBuffer();
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "签到点", null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.ReleaseType = 1;
                            // At most 100 rows. The result is used only to tell zero rows from
                            // some.
                            cQryParam.MaxRows = 100;
                            if( m_bCancel )
                            {
                                sendUserMessage(100, "获取签到点已被您取消", 0, 0);
                                return -1;
                            }
                            int icount = remoteQuery(cQryParam, 30);
                            if( m_bCancel )
                            {
                                sendUserMessage(100, "获取签到点已被您取消", 0, 0);
                                return -1;
                            }
                            if( icount > -1 )
                            {
                                Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                sendUserMessage(callId + 100, cursor, 0, 0);
                            }
                            else
                            {
                                String sError = String.format("获取签到点失败，原因：%s", sErrMsg.toString());
                                PublicTools.logDebug("巡查", sError);
                                sendUserMessage(callId + 100, sError, -1, 0);
                            }
                        }
                        break;
                    case 7:
                        // callId 7 submits the start or end of a patrol plan together with the
                        // current GPS fix and cell.
                        if( ClientKernel.getKernel() != null )
                        {
                            PublicTools.logDebug("巡查", "正在保存巡查数据...");
                            BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                            PublicTools.getGPSInfo(cGPSInfo);
                            BPowerCellItem cCell = new BPowerCellItem();
                            ClientKernel.getMobile().getCurrentCell(cCell);
                            double dLat = cGPSInfo.Latitude;
                            double dLng = cGPSInfo.Longitude;
                            // The fix and the current date are stored in PublicTools as the last
                            // patrol fix and time.
                            PublicTools.xunChaGPS = cGPSInfo;
                            PublicTools.setXunCha_Date(new Date());
                            int Mnc = cCell.Mnc;
                            int Lac = cCell.Lac;
                            int Cid = cCell.Cid;
                            if( m_bCancel )
                            {
                                PublicTools.logDebug("巡查", "数据提交已被您取消");
                                return -1;
                            }
                            StringBuffer sErrMsg = new StringBuffer();
                            StringBuffer sParams = new StringBuffer();
                            StringBuffer sPlanidRet = new StringBuffer();
                            SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat());
                            // Form data is built as <datas><data name=...> items. The report time
                            // is the GPS time string when present, otherwise the server time in
                            // the display date-time format.
                            sParams.append("<datas>")
                                    .append("<data name=\"计划编号\">").append(m_jihuaid).append("</data>")
                                    .append("<data name=\"天气\">")
                                    .append(PublicTools.getKeyValue(ClientMainActivity.this, PREFERENCE_XUNCHA, "天气"))
                                    .append("</data>")
                                    .append("<data name=\"上报事件\">").append(1).append("</data>")
                                    .append("<data name=\"计划完成\">").append(m_jihuazhuangtai).append("</data>")
                                    .append("<data name=\"上报时间\">")
                                    .append(cGPSInfo != null && cGPSInfo.GPSTimeStr != null
                                            ? cGPSInfo.GPSTimeStr
                                            : sDF.format(PublicTools.getServerTime_Date()))
                                    .append("</data>")
                                    .append("</datas>");
                            // reportGps returns 0 on success and fills sPlanidRet. On failure,
                            // sErrMsg holds the reason for the -1 message.
                            if( MobileManager.reportGps(this, dLat, dLng, Mnc, Lac, Cid, sParams.toString(), 2, 1,
                                    bTaskSubmit, "巡查", m_jihuaid, sPlanidRet, sErrMsg) == 0 )
                            {
                                // sPlanidRet is split as ;-separated key=value pairs.
                                String[] values = sPlanidRet.toString().split(";");
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.format(new Date());
                                if( m_jihuazhuangtai == 0 )
                                {
                                    if( values.length > 1 )
                                    {
                                        String sPlanid = values[1].split("=", 2)[1];
                                    }
                                    PublicTools.logDebug("巡查", "开始巡查数据已成功提交至服务器!");
                                    sendUserMessage(callId + 100, sPlanidRet, 0, 0);
                                }
                                else
                                {
                                    PublicTools.logDebug("巡查", "结束巡查数据已成功提交至服务器!");
                                    sendUserMessage(callId + 100, sPlanidRet, 0, 0);
                                }
                            }
                            else
                            {
                                String s1;
                                if( m_jihuazhuangtai == 0 )
                                    s1 = String.format("%s,原因：%s", "开始巡查失败", sErrMsg.toString());
                                else
                                    s1 = String.format("%s,原因：%s", "结束巡查失败", sErrMsg.toString());
                                PublicTools.logDebug("巡查", s1);
                                sendUserMessage(callId + 100, s1, -1, 0);
                            }
                        }
                        break;
                    // callId 8 converts each listArray point and this activity's position with
                    // GPSConvetor.wgs2bd, and keeps the latter in lng_lat as strings. It reports
                    // type, then carries on into the ID_OFFLINE position save.
                    case 8:
                    {
                        for( int i = 0; i < ClientMainActivity.this.listArray.size(); i++ )
                        {
                            JSONObject obj = (JSONObject) ClientMainActivity.this.listArray.get(i);
                            String lon = obj.getString("经度");
                            String lat = obj.getString("纬度");
                            double[] lng_lat_temp = GPSConvetor.wgs2bd(Double.parseDouble(lon), Double.parseDouble(lat));
                            if( ClientMainActivity.this.lng_lat != null )
                            {
                                obj.put("经度", "" + lng_lat_temp[0]);
                                obj.put("纬度", "" + lng_lat_temp[1]);
                            }
                        }
                        double[] temp_lng_lat = GPSConvetor.wgs2bd(ClientMainActivity.this.m_dblLng, ClientMainActivity.this.m_dblLat);
                        ClientMainActivity.this.lng_lat = new String[2];
                        ClientMainActivity.this.lng_lat[0] = "" + temp_lng_lat[0];
                        ClientMainActivity.this.lng_lat[1] = "" + temp_lng_lat[1];
                        if( ClientMainActivity.this.lng_lat == null )
                            break;
                        sendUserMessage(callId + 100, type, 0, 0);
                        // 继续执行保存位置
                    }
                    case ID_OFFLINE:
                    {
                        BPowerKernel cKernel = ClientKernel.getKernel();
                        if( cKernel != null )
                        {
                            BPowerGPSInfo cGpsInfo = new BPowerGPSInfo();
                            PublicTools.getGPSInfo(cGpsInfo);
                            // handleGui case ID_OFFLINE exits on any arg1, so the process ends even when
                            // no kernel was available to save the position.
                            cKernel.saveUserPosition(true, cGpsInfo, 5, 1);
                            sendUserMessage(callId + 100, "", 0, 0);
                        }
                        else
                        {
                            sendUserMessage(callId + 100, "", -1, 0);
                        }
                        break;
                    }
                    // ID_ONLINE runs a stored procedure with the escaped phone number and returns
                    // its outcome directly. No user message is sent, so handleGui sees nothing for
                    // it.
                    case ID_ONLINE:
                    {
                        BPowerKernel cKernel = ClientKernel.getKernel();
                        if( cKernel != null )
                        {
                            String phone = cKernel.getPhoneNum();
                            new CommonAPI(ClientMainActivity.this);
                            String sql = "exec 更手机人员状态 '" + quoteSql(phone) + "',1";
                            return CommonAPI.execProc(this, sql) < 0 ? -1 : 0;
                        }
                        break;
                    }
                    // GETUPDAINFO downloads the version info text from the version_info_url
                    // resource with a 5 s connect timeout. It reports 0 with the text, or 1 when
                    // the file cannot be opened or is empty; handleGui turns 1 into an immediate
                    // autoUpdate.
                    case GETUPDAINFO:
                    {
                        String sUrl = ClientMainActivity.this.getResources().getString(R.string.version_info_url);
                        URL url = new URL(sUrl);
                        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.setRequestProperty("User-Agent", "Android");
                        httpConn.setConnectTimeout(5000);
                        InputStream in;
                        try
                        {
                            in = httpConn.getInputStream();
                        }
                        catch( Exception e )
                        {
                            sendUserMessage(callId + 100, "自动更新提示文件不存在或禁止访问: " + sUrl, 1, 1);
                            break;
                        }
                        // The text is decoded as GB2312. Each line is trimmed and ended with CRLF,
                        // and the final CRLF is cut off. Example: " a " and "b" give "a\r\nb". A
                        // body of only blank lines is not empty here, so it sends an empty text
                        // with status 0.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GB2312"));
                        StringBuilder sb = new StringBuilder();
                        try
                        {
                            String line;
                            while( (line = reader.readLine()) != null )
                            {
                                sb.append(line.trim()).append("\r\n");
                            }
                            if( TextUtils.isEmpty(sb.toString()) )
                                sendUserMessage(callId + 100, "自动更新提示文件内容为空 ", 1, 1);
                            else
                                sendUserMessage(callId + 100, sb.substring(0, sb.lastIndexOf("\r\n")), 0, 0);
                        }
                        catch( IOException e )
                        {
                            sendUserMessage(callId + 100, "自动更新-IO异常 " + sUrl, -1, 0);
                            e.printStackTrace();
                        }
                        finally
                        {
                            try
                            {
                                in.close();
                            }
                            catch( IOException e )
                            {
                                LogUtil.d(getClass().getSimpleName(), e.toString());
                                e.printStackTrace();
                            }
                            // The return inside finally makes every path that opened a stream
                            // return 0, including the one after the IO error message.
                            return 0;
                        }
                    }
                    // GETEVENTCOUNT fetches org-wide event counts through query 10010. getCount()
                    // > -1 also accepts an empty cursor, which handleGui reports as nothing
                    // pending.
                    case GETEVENTCOUNT:
                    {
                        String queryText = "orgid=" + ClientKernel.getKernel().getUserOrgID();
                        if( ClientMainActivity.this.commonApi == null )
                            ClientMainActivity.this.commonApi = new CommonAPI(ClientMainActivity.this);
                        Cursor cursor = ClientMainActivity.this.commonApi.getFromMobileData(this, 10010, queryText);
                        if( cursor != null && cursor.getCount() > -1 )
                            sendUserMessage(callId + 100, cursor, 0, 0);
                        else
                            sendUserMessage(callId + 100, "获取待办事项数失败！", -1, 0);
                        break;
                    }
                    // GETGRIDNO copies columns 0 to 6 of the user's row into the StaticValue
                    // fields from userGridNo to suoshudadui. With several rows, the last row wins.
                    // handleGui has no GETGRIDNO case, so the StaticValue fields are the real
                    // result of this call.
                    case GETGRIDNO:
                    {
                        if( ClientMainActivity.this.commonApi == null )
                            ClientMainActivity.this.commonApi = new CommonAPI(ClientMainActivity.this);
                        Cursor cursor = ClientMainActivity.this.commonApi.getFromMobileData(this, 10011,
                                ClientKernel.getKernel().getUserNum());
                        if( cursor != null && cursor.getCount() > 0 )
                        {
                            while( cursor.moveToNext() )
                            {
                                StaticValue.userGridNo = cursor.getString(0);
                                StaticValue.street = cursor.getString(1);
                                StaticValue.shequ = cursor.getString(2);
                                StaticValue.zu = cursor.getString(3);
                                StaticValue.shifouwanggeyuan = cursor.getString(4);
                                StaticValue.suoshuzhongdui = cursor.getString(5);
                                StaticValue.suoshudadui = cursor.getString(6);
                            }
                        }
                        sendUserMessage(callId + 100, cursor, 0, 0);
                        break;
                    }
                    default:
                        break;
                }
            }
            catch( Exception e )
            {
                String sError = String.format("远程调用异常，原因：%s", e.getMessage());
                PublicTools.logDebug("巡查", sError);
                sendUserMessage(callId + 100, sError, -1, 0);
            }
            return callId;
        }
    }

    class AutoUpadteExecutor
        extends
        AndroidRPCThreadExecutor
    {
        public AutoUpadteExecutor(
            BPowerKernelWaitCallback iProc,
            int nFlags)
        {
            super(ClientKernel.getKernel(), ClientMainActivity.this, iProc, nFlags);
        }

        /**
         * Fetches autoupdate.ini from the server's global folder into a .tmp file, and renames it
         * over the local copy only on success, so a failed download never replaces an existing
         * config. Without a download, a config that existed before this run lets the update go on
         * with result 1. Otherwise the empty file created here is deleted and 57345 is returned,
         * which onREDone treats as no update. IO errors also return 57345.
         */
        protected int internalRun()
        {
            int nResult = 0;

            try
            {
                File cFile = new File(ClientConst.AUTOUPDATE_INI);
                boolean bConfigExist = cFile.exists();
                // The file is created so the path exists. It is deleted again if no config ends up
                // available.
                if( !bConfigExist )
                    cFile.createNewFile();

                File cTmpFile = new File(cFile.getPath() + ".tmp");
                FileOutputStream cUpdateIni = new FileOutputStream(cTmpFile);
                boolean bGet = getRemoteFile("", "全局文件夹", "", "全局参数\\autoupdate.ini", cUpdateIni, 300);
                cUpdateIni.close();
                if( bGet )
                    cTmpFile.renameTo(cFile);
                else
                    cTmpFile.delete();
                if( !bGet )
                {
                    if( !bConfigExist )
                    {
                        m_sError = "不能从服务器取得 自动更新参数,不能进行自动更新!";
                        cFile.delete();
                        nResult = 57345;
                    }
                    else
                    {
                        // 采用本地配置进行自动更新
                        m_sTotalResult = "不能从服务器取得 自动更新参数,采用本地配置进行自动更新!";
                        nResult = 1;
                    }
                }
            }
            catch( FileNotFoundException e )
            {
                e.printStackTrace();
                m_sError = e.getLocalizedMessage();
                nResult = 57345;
            }
            catch( IOException e )
            {
                e.printStackTrace();
                m_sError = e.getLocalizedMessage();
                nResult = 57345;
            }

            return nResult;
        }

    }

    class StartBGTasksExecutor
        extends
        AndroidRPCThreadExecutor
    {
        /**
         * Extra key, and its values, carrying the command a background service receives in its
         * intent.
         */
        public static final String BGTASK_CMD = "cmd";
        public static final String BGTASK_CMD_START = "start";
        public static final String BGTASK_CMD_STOP = "stop";
        public static final String BGTASK_CMD_SHOW = "show";
        public static final String BGTASK_CMD_REFRESH = "refresh";
        
        public StartBGTasksExecutor(
            BPowerKernelWaitCallback iProc,
            int nFlags)
        {
            super(ClientKernel.getKernel(), ClientMainActivity.this, iProc, nFlags);
        }

        /**
         * Starts every configured background service and always returns 0. Start failures are
         * reported through onError instead.
         */
        protected int internalRun()
        {
        	startBGTasks( );
            return 0;
        }

        public void startBGTasks()
        {
        	Set<String> keys = m_BGTaskList.keySet();  
        	//从集合中遍历取值    
			for (String sName : keys) {  
			    String[] parts = m_BGTaskList.get(sName).split(",");
			    String sAction = parts[0];
			    startBGTask(sName, sAction, parts.length > 1 ? parts[1] : "", null);
			}
        }
        
        /**
         * Label used in error messages, chosen by command with case ignored. A null or unknown
         * command gives 操作.
         */
        private final String getBGTaskCommandLable(String sCmd)
        {
        	return BGTASK_CMD_START.equalsIgnoreCase(sCmd) ? "启动" : (
        			BGTASK_CMD_STOP.equalsIgnoreCase(sCmd) ? "停止" : (
        					BGTASK_CMD_SHOW.equalsIgnoreCase(sCmd) ? "显示" : (
        							BGTASK_CMD_REFRESH.equalsIgnoreCase(sCmd) ? "获取新消息" : "操作")));
        }
        
        /**
         * Sends each task's action with cmd=stop and no data. It pauses 50 ms between tasks and
         * stops early once the executor is cancelled or stopped.
         */
        public void stopBGTasks()
        {
        	Set<String> keys = m_BGTaskList.keySet();  
        	//从集合中遍历取值    
			for (String sName : keys) {  
				if( isCanceled() || isStopped() )
        			break;
				String sAction = m_BGTaskList.get(sName).split(",")[0];
			    startBGTask(sName, sAction, null, BGTASK_CMD_STOP);
			    try
        		{
					Thread.sleep(50);
				}
        		catch (InterruptedException e)
        		{
				}
			}
        }
        
        // 启动或停止某个后台线程服务
        private void startBGTask(
        		String sName,
        		String sAction, 
				String sParams, 
				String sCommand)
    	{
    		// Tasks with an empty action are skipped. params become the intent data and a command
    		// becomes the cmd extra, each only when non-empty.
    		if( sAction == null || sAction.length() <= 0 )
    			return;

            Intent intent = new Intent(sAction);
            if( sParams != null && sParams.length() > 0 )
            	intent.setData(Uri.parse(sParams));
            if( sCommand != null && sCommand.length() > 0 )
            	intent.putExtra(BGTASK_CMD, sCommand);
    	    try
    	    {
    	    	ClientMainActivity.this.startService(intent);
    	    }
    	    catch( Exception e )
    	    {
    	    	e.printStackTrace();
    	    	
    	    	m_sError = String.format("%s服务\"%s\"失败: %s", getBGTaskCommandLable(sCommand), sName, e.getLocalizedMessage());
    	    	// A failure builds an error text naming the command and the task, and reports it
    	    	// through onError with this executor's ID.
    	    	onError(m_nID);
    	    }
    	}
    }
}
