/*
 * Lists dispatch instructions, alerts, violations, general and system messages, temporary groups
 * or contacts, with the mode taken from the host of the launching Uri. Each load runs on a
 * ThreadDiaoDuGuanLi worker. The worker builds SQL for the mode, runs it remotely, exports the
 * rows to a local table and posts a result whose what is the call id plus 100. onREUser strips the
 * 100, and handleGui acts on the result. For instruction and message modes the adapter then takes
 * its cursor from a CursorLoader on the renwuzhiling provider, and onTuiSongNotify inserts pushed
 * rows there. Contacts mode keeps a multi-select delete state in the adapter.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.RowDataItem;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.lib.MobileWorkManager;
import welnonor.com.gktapp.lib.MobileDataProvider;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.TuiSongTongZhi;
import welnonor.com.gktapp.main.ClientMainActivity;
import welnonor.com.gktapp.w020001_diaoduguanli.adapter.C021_QueryListAdapter;
import welnonor.com.gktapp.w020001_diaoduguanli.handler.DisplayHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：调度管理
 */
public class C021_DiaoDuGuanLiMainActivity extends BPowerRPCActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener,LoaderManager.LoaderCallbacks<Cursor>,TuiSongTongZhi {
    /**
     * Title string resource picked in onCreate and passed to every worker. internalRun uses its
     * text as the debug log tag, and an id of 0 gives an empty tag.
     */
    private int m_frmTitleResid;
    private String m_renwuid;
    /**
     * Port of the launching Uri, so it is -1 when the Uri has no port. It is sent to the worker as
     * the 指令类型 filter, and it is overwritten with 3 before a conversation is opened from group or
     * contact mode.
     */
    private int m_tasktype;
    /**
     * Host of the launching Uri. Almost every branch in this class compares against it: layout
     * title, visible buttons, SQL text, loader projection, click handling and push handling.
     */
    private String m_workeitem;
    /**
     * Fixed download targets for GET_ATTACH. The worker deletes any existing file before writing,
     * so each download replaces the previous one.
     */
    private String temp_pic_path = PublicTools.PATH_BPOWER + "dir_img/tmp/temp.jpg";
    private String temp_audio_path = PublicTools.PATH_BPOWER + "dir_img/tmp/temp.mp3";
    /**
     * Completion filter for the loader in task modes. "0" selects rows whose 指令状态 is not 4 and "1"
     * selects rows equal to 4. The c021_imgbtnyidu button toggles between the two values.
     */
    private String m_shifouwancheng="0";
    /**
     * Read filter for system messages. Empty shows every row, including rows with a null 是否已读. "0"
     * adds 是否已读 <>1, and in SQL a null does not satisfy that comparison, so those rows drop out
     * too. Nothing in this class sets the value back to empty.
     */
    private String m_shifouyidu="";
    private String m_swhere = "";
    /**
     * Created lazily on the first audio or picture request. onDestroy uses it to reach the
     * MediaPlayer.
     */
    private DisplayHandler displayHandler;
    private String m_res_array;
    /**
     * Set to true inside internalRun for the instruction and message queries, though not for
     * groups, contacts or w020006. It is copied into adapter.flag each time a list result arrives.
     */
    private boolean flag;
    private Button c021_btn_edit;
    private Button c021_btn_add;
    private Button c021_btn_delete;
    private Button c021_addGroup_btn;
    /**
     * Built once, from the first list result. Later results and loader results only swap its
     * cursor. Its editSet and currentState hold the contacts selection and the delete mode.
     */
    private C021_QueryListAdapter adapter;
    /**
     * These values double as worker call ids and as handleGui cases after the 100 offset is
     * removed. CONVERSATION and SHOWALLUSER are also used as request codes, so they must stay
     * clear of call ids 1 to 5 and of 20000.
     */
    private static final int GET_ATTACH = 94;
    private static final int CONVERSATION = 96;
    private static final int CREATE_GROUP = 97;
    private static final int SHOWALLUSER = 98;
    private static final int DETELTE_CONTACT = 99;

    /**
     * Wraps an implicit activity Intent, built from an action string and a data Uri, in a
     * PendingIntent with request code 1. Calls with the same action and data therefore resolve to
     * the same PendingIntent identity, and the flags decide whether it is updated or reused.
     */
    private PendingIntent getDefalutIntent(String intentclass, String intentparam, int flags){
        PendingIntent pendingIntent= PendingIntent.getActivity(this, 1,
                new Intent(intentclass, Uri.parse(intentparam)), flags);
        return pendingIntent;
    }


    /**
     * Receives what the worker posts through sendUserMessage, where what is the call id plus 100.
     * Subtracting 100 recovers the id: a list query posts 101 and lands in case 1. Cancellation
     * posts a bare 100, which becomes case 0. By the convention used here, arg1 is 0 for a result,
     * 1 for a progress hint and -1 for an error.
     */
    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
        Message msgdata = new Message();
        msgdata.what = nWhat - 100;

        msgdata.arg1 = nArg1;
        msgdata.arg2 = nArg2;
        msgdata.obj = cObj;
        handleGui(msgdata);
    }

    /**
     * Shows a progress dialog tied to the executor unless the inherited m_bHideProgressDialog is
     * set. handleGui resets that field to false after results and errors, so the next call shows
     * the dialog again.
     */
    public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
        if (m_bHideProgressDialog == false) {
            String sTitle = "请稍候...";
            String sMsg = "正在查询数据...";

            BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec, sTitle, sMsg, true, cExec.getShowProgress(), dialogParams);
            cProgDlg.show();
        }
    }

    /**
     * Main dispatcher for worker results, keyed by call id. Each case reads message.obj according
     * to what its worker posts: an ObjPass, a row list or a text.
     */
    @SuppressWarnings("deprecation")
    private void handleGui(Message message) {
        switch (message.what) {
            // Case 0 is the cancellation message from any worker. The activity closes instead of
            // showing an empty list.
            case 0:
                PublicTools.displayLongToast("查询已被取消");
                finish();
                break;
            case 1:
                if (message.arg1 == 0) {
                    ObjPass obj = (ObjPass) message.obj;
                    if (obj != null) {
                        // The title comes from the result's own resource id, the one that was
                        // passed into the worker.
                        PublicTools.setActivityTitle(this, String.format("%s", getString(obj.m_frmTitleResid)));
                        ListView querylist = (ListView) findViewById(R.id.c021_lvtasklist);
                        if ("w020004".equals(m_workeitem)) {
                            querylist.setSelector(R.color.transparent);
                        }
                        querylist.setSelector(R.color.transparent);
                        querylist.setOnItemClickListener(this);
                        querylist.setOnLongClickListener(this);
                        Cursor cursor = obj.cursor;
                        List<String> showList = array2list();
                        // The adapter is created only once. Later calls reuse it and just swap in
                        // the new cursor and show list.
                        if (adapter==null) {
                            adapter = new C021_QueryListAdapter(this, cursor, true, showList, m_workeitem);
                        }

                        if (adapter!=null) {
                            adapter.flag = this.flag;
                            querylist.setAdapter(adapter);
                            adapter.swapCursor(cursor); // 更新listview
                            adapter.notifyDataSetChanged();
                        }
                        // Stops the spinner that onRefresh started, whichever mode produced this
                        // result.
                        SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout) findViewById(R.id.c021_swipe_ly);
                        if (swipe_ly != null) {
                            swipe_ly.setRefreshing(false);
                        }
                        // Groups and contacts keep the exported cursor. Every other mode then
                        // loads from the content provider, and onLoadFinished swaps that cursor
                        // into the adapter. initLoader alone would reuse an existing loader's
                        // data, so restartLoader forces a fresh query with the current filters.
                        if(!("w020102".equals(m_workeitem)||"w020101".equals(m_workeitem))){
                            getLoaderManager().initLoader(0, null,this);
                            LoaderManager.enableDebugLogging(true);
                            getLoaderManager().restartLoader(0,null,this);
                        }


                        // Re-enables the progress dialog for the next remote call.
                        m_bHideProgressDialog = false;
                    }
                } else if (message.arg1 == 1) {
                    // 提示信息
                } else if (message.arg1 == -1) {
                    m_bHideProgressDialog = false;
                    PublicTools.displayToast(this, "查询出错:" + (String) message.obj);
                }
                break;
            // Case 2 arrives after worker call 2 has downloaded an attachment to attFileName.
            // attType 1 is played through DisplayHandler and attType 2 is handed to a viewer
            // Intent, when one is available. Any other type is ignored.
            case 2:
                if (message.arg1 == 0) {
                    ObjPass obj = (ObjPass) message.obj;
                    if (obj != null) {
                        m_bHideProgressDialog = false;
                        switch (obj.attType) {
                            case 1:// 录音
                                if (displayHandler == null) {
                                    displayHandler = new DisplayHandler(this);
                                }
                                displayHandler.displayAudio(obj.attFileName);
                                break;
                            case 2:
                                Intent intent = PublicTools.getVideoFileIntent(obj.attFileName);
                                if (intent != null)
                                    startActivity(intent);
                                break;
                        }
                    }
                } else if (message.arg1 == 1) {
                    // 提示信息
                } else if (message.arg1 == -1) {
                    m_bHideProgressDialog = false;
                    PublicTools.showMessage(this, (String) message.obj, "查询出错");
                }

                break;
            // Case 3 is the attachment lookup started by clicking a general message. A type of 0
            // is shown directly from its URL. Types 1 and 2 are first downloaded by a new worker
            // running call 2, whose result returns as case 2. The worker leaves attType at 0 when
            // the type column does not parse, so such rows take the image path.
            case 3:
                if (message.arg1 == 0) {
                    ObjPass obj = (ObjPass) message.obj;
                    if (obj != null) {
                        m_bHideProgressDialog = false;
                        String satttype = String.valueOf(obj.attType);
                        final String sattturl = obj.attFileUrl;
                        final String satttfile = obj.attFileName;
                        if ("0".equalsIgnoreCase(satttype)) {

                            // C001_ViewImages receives parallel one-element arrays of URL and
                            // local file, with position 0 and count 1. Example: a file name a.jpg
                            // becomes ImagesPath_tmp followed by a.jpg.
                            String[] arrayurl = new String[1];
                            String[] arrayfile = new String[1];
                            arrayurl[0] = sattturl;
                            String ImagesPath = C021_ShouFaRenWuMainActivity.ImagesPath_tmp;

                            File dir = new File(ImagesPath);
                            // The target directory is created before the path is handed on, so the
                            // viewer can write into it.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            arrayfile[0] = String.format("%s%s", ImagesPath, satttfile);
                            Intent intentViewImage = new Intent(this, C001_ViewImages.class);
                            intentViewImage.putExtra("url", arrayurl);
                            intentViewImage.putExtra("file", arrayfile);
                            intentViewImage.putExtra("position", 0);
                            intentViewImage.putExtra("count", 1);
                            startActivity(intentViewImage);
                        } else if ("1".equalsIgnoreCase(satttype) || "2".equalsIgnoreCase(satttype)) {

                            // Builds the download worker with the same mode, task type and title
                            // as this screen. attType is carried through so that case 2 knows how
                            // to display the file.
                            ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
                            cExecutor.setID(2);
                            cExecutor.setCallId(2);
                            cExecutor.setWorkItem(m_workeitem);
                            cExecutor.setTaskType(m_tasktype);
                            cExecutor.setFormTitle(m_frmTitleResid);
                            cExecutor.setAttType(Integer.valueOf(satttype));
                            String ImagesPath = C021_ShouFaRenWuMainActivity.recordAudioPath;
                            File dir = new File(ImagesPath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            cExecutor.setAttFileName(String.format("%s%s", ImagesPath, satttfile));
                            cExecutor.setAttFileUrl(sattturl);
                            cExecutor.start();
                        }
                    }
                } else if (message.arg1 == 1) {
                    // 提示信息
                } else if (message.arg1 == -1) {
                    m_bHideProgressDialog = false;
                }
                break;
            // Case 4 is the single task fetched by startRenWu. The row list is non-null even when
            // no row matched, so the answer screen opens with whatever items came back.
            case 4:
                if (message.arg1 == 0) {// 正常结束
                    m_renwuid = null;
                    @SuppressWarnings("unchecked")
                    List<RowDataItem> rowdatalist = (List<RowDataItem>) message.obj;
                    if (rowdatalist != null) {
                        Intent intent = new Intent(this, C021_RenWuActivity.class);
                        intent.putExtra("TaskType", m_tasktype);
                        intent.putExtra("WorkeItem", m_workeitem);
                        intent.putExtra("CurFrmTitleResId",R.string.c021_frmtile1);
                        // The cast holds because the worker builds an ArrayList, and RowDataItem
                        // is sent as a parcelable list.
                        intent.putParcelableArrayListExtra("RowDataItem", (ArrayList<? extends Parcelable>) rowdatalist);

                        // Request code 20000 ties this launch to the reload in onActivityResult.
                        startActivityForResult(intent, 20000);
                    }

                } else if (message.arg1 == 1) {
                    // 提示信息
                } else if (message.arg1 == -1) {
                    m_bHideProgressDialog = false;
                }
                break;
            // Case 5 follows "mark all read". Only after the user dismisses the dialog is the list
            // reloaded through call 1, so the new read state is fetched.
            case 5:
                if (message.arg1 == 0) {
                    String obj = (String) message.obj;
                    if (obj != null) {
                    PublicTools.showMessage(this, (String) message.obj, "提示",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateList(1, m_frmTitleResid);
                        }
                    });
                    }
                } else if (message.arg1 == 1) {
                    // 提示信息
                } else if (message.arg1 == -1) {
                    m_bHideProgressDialog = false;
                    PublicTools.showMessage(this, (String) message.obj, "提示");
                }

                break;
            // The worker posts its params text back as obj. 录音 plays the temp audio file and 图片
            // shows the temp picture. Any other text, including the failure text the worker also
            // sends with arg1 0, matches neither branch, so nothing is displayed.
            case GET_ATTACH:// 获取附件内容
                if (message.arg1 == 0) {
                    if (displayHandler == null)
                        displayHandler = new DisplayHandler(this);
                    if ("录音".equals((String) message.obj)) {// 表示用户要播放语音
                        displayHandler.displayAudio(temp_audio_path);
                    } else if ("图片".equals((String) message.obj)) {// 表示用户要查看图片
                        displayHandler.displayPic(temp_pic_path);
                    }

                } else if (message.arg1 == 1) {
                    // 提示信息
                } else if (message.arg1 == -1) {
                    PublicTools.showMessage(this, (String) message.obj, "查询出错");
                }
                break;
            // execProc reports success as 执行成功！ with arg1 0. This case shows that text and reloads
            // the group list, so the new group appears.
            case CREATE_GROUP:
                if (message.arg1 == 0) {
                    PublicTools.displayToast(this,message.obj.toString());
                                updateList(1, m_frmTitleResid);

                }else if (message.arg1 == -1) {
                    PublicTools.showMessage(this, (String) message.obj, "查询出错");
                }
                break;


            // After a successful delete: the selection is cleared, then refreshState(-1) enters
            // delete mode, the list reloads, and refreshState(-2) leaves delete mode. Net result:
            // currentState -1, the edit button reads 删除, add is visible and delete is hidden.
            case DETELTE_CONTACT:
                if (message.arg1 == 0) {
                    PublicTools.displayToast(this,message.obj.toString());
                    adapter.editSet.clear();
                    refreshState(-1);
                    updateList(1, m_frmTitleResid);
                    refreshState(-2);

                } else if (message.arg1 == 1) {
                    // 提示信息
                } else if (message.arg1 == -1) {
                    m_bHideProgressDialog = false;
                    PublicTools.showMessage(this, (String) message.obj, "查询出错");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Picks the string array of field captions for the current mode and copies it into a list,
     * which the adapter takes as its show list. There is one resource array per known mode.
     */
    private List<String> array2list() {
        String[] temp  = null;
        List<String> list = new ArrayList<>();
        if ("w020011".equalsIgnoreCase(m_workeitem)) {  //已办
            temp = getResources().getStringArray(R.array.fasongyibandiaoduzhiling);
        } else if ("w020112".equalsIgnoreCase(m_workeitem)){ //任务
            temp = getResources().getStringArray(R.array.fasongrenwudiaoduzhiling);
        } else if ("w020001".equalsIgnoreCase(m_workeitem)){ //待办
            temp = getResources().getStringArray(R.array.jieshouyibandiaoduzhiling);
        } else if ("w020002".equalsIgnoreCase(m_workeitem)){ //任务
            temp = getResources().getStringArray(R.array.jieshourenwudiaoduzhiling);
        } else if ("w020003".equalsIgnoreCase(m_workeitem)){ //预警信息
            temp = getResources().getStringArray(R.array.yujingxiaoxi);
        } else if ("w020004".equalsIgnoreCase(m_workeitem)){ //一般信息
            temp = getResources().getStringArray(R.array.yibanxiaoxi);
        }
        else if ("w020101".equalsIgnoreCase(m_workeitem)) {
            temp = getResources().getStringArray(R.array.linshizu);
        } else if ("w020102".equalsIgnoreCase(m_workeitem)) {
            temp = getResources().getStringArray(R.array.lianxiren);
        }
        else if ("w020005".equalsIgnoreCase(m_workeitem)) {  //违章信息
            temp = getResources().getStringArray(R.array.weizhangxiaoxi);
        }
        else if ("w020006".equalsIgnoreCase(m_workeitem)) {
            temp = getResources().getStringArray(R.array.xitongxiaoxi);
        }
        // Copies element by element, so the adapter gets a growable ArrayList rather than a fixed
        // array.
        int length = temp.length;
        for (int i = 0; i < length; i++) {
            String str = temp[i];
            list.add(str);
        }
        return list;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        m_renwuid = null;
        if (uri != null) {//有参数表示是在调度窗口调用的此窗口
            m_workeitem = uri.getHost();//调用类型
            m_tasktype = uri.getPort();//指令类型
            m_renwuid = uri.getLastPathSegment();//任务编号

        }
        // Every known mode uses the same list layout and call number 1, and differs only in its
        // title. An unknown or missing host leaves callThreadNum at 0, which matches no case in
        // internalRun, so no query runs.
        int layoutresid = 0;
        int callThreadNum = 0;
        m_frmTitleResid = R.string.c021_frmtile;
        if ("w020001".equals(m_workeitem)) {//w020001为待办调度指令
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //查询接收调度指令
            m_frmTitleResid = R.string.c021_frmtile1;
        } else if ("w020002".equals(m_workeitem)){//任务调度指令
                layoutresid = R.layout.c021_tasklist;
        callThreadNum = 1; //查询接收调度指令
        m_frmTitleResid = R.string.c021_frmtile2;
}

        // A separate if chain from the one above. Because the compared strings differ, at most one
        // branch across both chains assigns the values.
        if ("w020011".equals(m_workeitem)) {//已办调度指令
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //发送已办调度指令
            m_frmTitleResid = R.string.c021_frmtile11;
        } else if ("w020112".equals(m_workeitem)){//任务调度指令
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //发送任务调度指令
            m_frmTitleResid = R.string.c021_frmtile21;
        } else if ("w020003".equals(m_workeitem)){//w020003为预警信息
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //查询预警信息
            m_frmTitleResid = R.string.c021_frmtile3;
        }
        else if ("w020004".equals(m_workeitem)){//w020004为一般信息
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //查询一般信息
            m_frmTitleResid = R.string.c021_frmtile4;
        }
        else if ("w020101".equals(m_workeitem)){//w020101为临时组
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //查询临时组
            m_frmTitleResid = R.string.c021_frmtile5;
        }
        else if ("w020102".equals(m_workeitem)){//w020102为联系人
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //查询联系人
            m_frmTitleResid = R.string.c021_frmlianxiren;
        }
        else if ("w020005".equals(m_workeitem)){//w020005为违章信息
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //查询违章信息
            m_frmTitleResid = R.string.c021_frmtileweizhang;
        }
        else if ("w020006".equals(m_workeitem)){//w020006为系统信息
            layoutresid = R.layout.c021_tasklist;
            callThreadNum = 1; //查询系统信息
            m_frmTitleResid = R.string.c021_frmxitongxiaoxi;
        }


        // Sets the content view. It must come before any findViewById below.
        PublicTools.setActivityLayout(this, layoutresid, m_frmTitleResid);

        // The instruction and message modes register this instance with ClientMainActivity. Group
        // and contact modes do not.
        if ("w020001".equals(m_workeitem)||"w020002".equals(m_workeitem)

                ||"w020011".equals(m_workeitem)||"w020112".equals(m_workeitem)//已办
                ||"w020003".equals(m_workeitem)||"w020005".equals(m_workeitem)||"w020004".equals(m_workeitem)
                ||"w020006".equals(m_workeitem))
        {
            ClientMainActivity.setDiaoDuActivity(this);

            // Alert and violation modes show the button bar but hide add and edit. Only the alert
            // mode adds the condition-setting button.
            if("w020003".equals(m_workeitem)||"w020005".equals(m_workeitem) ){
                findViewById(R.id.c021_btn_llt).setVisibility(View.VISIBLE);

                if ("w020003".equals(m_workeitem)) {
                    Button btnsetyujingtiaojian = (Button) findViewById(R.id.c021_btnsetyujingtiaojian);
                    btnsetyujingtiaojian.setVisibility(View.VISIBLE);
                    btnsetyujingtiaojian.setOnClickListener(this);
                }
                ((Button)findViewById(R.id.c021_btn_add)).setVisibility(View.GONE);
                ((Button)findViewById(R.id.c021_btn_edit)).setVisibility(View.GONE);

            }
            else  if("w020112".equals(m_workeitem)||"w020002".equals(m_workeitem)){
                ImageButton    btnyidu = (ImageButton) findViewById(R.id.c021_imgbtnyidu);
                btnyidu.setVisibility(View.VISIBLE);
                btnyidu.setOnClickListener(this);

            }

            else if("w020006".equals(m_workeitem)){
                findViewById(R.id.c021_btn_llt).setVisibility(View.VISIBLE);

                Button    btnmessage_markread_btn = (Button) findViewById(R.id.message_markread_btn);
                btnmessage_markread_btn.setVisibility(View.VISIBLE);
                btnmessage_markread_btn.setOnClickListener(this);

                Button    btnmessage_cleanreaded_btn = (Button) findViewById(R.id.message_cleanreaded_btn);
                btnmessage_cleanreaded_btn.setVisibility(View.VISIBLE);
                btnmessage_cleanreaded_btn.setOnClickListener(this);


                ((Button)findViewById(R.id.c021_btn_add)).setVisibility(View.GONE);
                ((Button)findViewById(R.id.c021_btn_edit)).setVisibility(View.GONE);

            }
        }
        // Pulling down calls onRefresh. In that method only the task modes actually re-query.
        SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout) findViewById(R.id.c021_swipe_ly);
        if (swipe_ly != null) {
            swipe_ly.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            swipe_ly.setOnRefreshListener(this);
        }
        // Buttons are wired before the first query starts, so the button fields exist by the time
        // results or long clicks reach refreshState.
        initView();
        updateList(callThreadNum, m_frmTitleResid);
    }

    /**
     * Each load uses a fresh worker. The executor id and the call id are the same value, so the
     * result message comes back to the handleGui case of that number.
     */
    private void updateList(int callid, int frmTitleResid) {
        ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
        cExecutor.setID(callid);
        cExecutor.setCallId(callid);
        cExecutor.setWorkItem(m_workeitem);
        cExecutor.setTaskType(m_tasktype);
        cExecutor.setFormTitle(frmTitleResid);
        cExecutor.start();
    }

    /**
     * Contacts mode wires edit, add and delete for multi-select. Group mode hides edit and add and
     * shows only the create-group button.
     */
    private void initView() {
        if ("w020102".equalsIgnoreCase(m_workeitem)) {
            findView();
            c021_btn_edit.setOnClickListener(this);
            c021_btn_add.setOnClickListener(this);
            c021_btn_delete.setOnClickListener(this);
        } else if ("w020101".equalsIgnoreCase(m_workeitem)) {
            findView();
            c021_btn_edit.setVisibility(View.GONE);
            c021_btn_add.setVisibility(View.GONE);
            c021_addGroup_btn.setVisibility(View.VISIBLE);
            c021_addGroup_btn.setOnClickListener(this);
        }
    }

    /**
     * Shows the button bar and caches the buttons that refreshState and initView dereference. Any
     * mode that calls refreshState needs this to have run first.
     */
    private void findView() {
        findViewById(R.id.c021_btn_llt).setVisibility(View.VISIBLE);
        c021_btn_edit = (Button) findViewById(R.id.c021_btn_edit);
        c021_btn_add = (Button) findViewById(R.id.c021_btn_add);
        c021_btn_delete = (Button) findViewById(R.id.c021_btn_delete);
        c021_addGroup_btn = (Button) findViewById(R.id.c021_addGroup_btn);
    }

    /**
     * Before the activity goes away, the player is reset and released, but only while it is still
     * playing. Only in that case is the handler reference dropped.
     */
    @Override
    protected void onDestroy() {
        if(displayHandler!=null){
            MediaPlayer mPlayer = displayHandler.getmPlayer();
            if(mPlayer!=null&&mPlayer.isPlaying()){
                mPlayer.reset();
                mPlayer.release();
                displayHandler=null;
            }
        }
        super.onDestroy();
    }



    /**
     * Row tags are strings of the form name=value joined by #. Example: _id=12#指令内容= yields _id 12
     * and 指令内容 with an empty value. split drops trailing empty strings, so that part has length 1.
     * An entry whose value itself contains = splits into more than two parts and is skipped.
     */
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (parent.getId() == R.id.c021_lvtasklist) {
            // 获取当前行的数据
            String QueryData = (String) view.getTag();
            String[] datalist = QueryData.split("#");
            List<RowDataItem> rowdatalist = new ArrayList<RowDataItem>();
            int icount = datalist.length;
            for (int i = 0; i < icount; i++) {
                String item = datalist[i];
                String[] aItem = item.split("=");
                if (aItem.length == 2) {
                    RowDataItem rowitem = new RowDataItem();
                    rowitem.setFieldName(aItem[0]);
                    rowitem.setFieldValue(aItem[1]);
                    rowdatalist.add(rowitem);

                } else if (aItem.length == 1) {
                    RowDataItem rowitem = new RowDataItem();
                    rowitem.setFieldName(aItem[0]);
                    rowitem.setFieldValue("");
                    rowdatalist.add(rowitem);
                }
            }

            // Opening a group conversation forces task type 3. The datalist is parsed again in
            // skipConversation, which keeps only two-part entries.
            if ("w020101".equalsIgnoreCase(m_workeitem)) {
                // 调用发送消息窗口
                m_tasktype = 3;
                skipConversation(datalist);
            } else if ("w020102".equalsIgnoreCase(m_workeitem)){
                // In delete-select mode (-2), a click toggles the row's checkbox and adds or
                // removes the _id read from the adapter's cursor. editSet is updated from the
                // checkbox state before the toggle.
                if (adapter.currentState == -2) {
                    Cursor cursor = adapter.getCursor();
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_conversation_item);
                    if (checkBox.isChecked()) {
                        adapter.editSet.remove(cursor.getString(cursor.getColumnIndex("_id")));
                    } else {
                        adapter.editSet.add(cursor.getString(cursor.getColumnIndex("_id")));
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    m_tasktype = 3;
                    skipConversation(datalist);
                }
            } else if ("w020001".equalsIgnoreCase(m_workeitem)||"w020002".equalsIgnoreCase(m_workeitem)

                    ||"w020011".equalsIgnoreCase(m_workeitem)||"w020112".equalsIgnoreCase(m_workeitem)
            ) {
                // 调用应答窗口
                Intent intent = new Intent("welnonor.com.gktapp.w020001_diaoduguanli.C021_RenWuActivity");
                intent.putExtra("TaskType", m_tasktype);
                intent.putExtra("WorkeItem", m_workeitem);
                intent.putExtra("CurFrmTitleResId", R.string.c021_frmtile1);
                intent.putParcelableArrayListExtra("RowDataItem", (ArrayList<? extends Parcelable>) rowdatalist);
                startActivityForResult(intent, 20000);
            }else if ("w020003".equalsIgnoreCase(m_workeitem)) {
                // 调用应答窗口
                Intent intent = new Intent("welnonor.com.gktapp.w020001_diaoduguanli.C021_RenWuActivity");
                intent.putExtra("TaskType", m_tasktype);
                intent.putExtra("WorkeItem", m_workeitem);
                intent.putExtra("CurFrmTitleResId", R.string.c021_frmtile1);
                RowDataItem rowitem = new RowDataItem();
                String sFieldName="预警车辆照片";
                RowDataItem aitem = PublicTools.getRowDataItem(rowdatalist, sFieldName);
                if (aitem!=null){
                    rowdatalist.remove(aitem);
                }
                rowitem.setFieldName(sFieldName);
                rowitem.setFieldValue(adapter.getCursor().getString(adapter.getCursor().getColumnIndex(sFieldName)));
                rowdatalist.add(rowitem);
                intent.putParcelableArrayListExtra("RowDataItem", (ArrayList<? extends Parcelable>) rowdatalist);
                startActivity(intent);
            }else if ("w020005".equalsIgnoreCase(m_workeitem)) {
                // 调用应答窗口
                Intent intent = new Intent("welnonor.com.gktapp.w020001_diaoduguanli.C021_RenWuActivity");
                intent.putExtra("TaskType", m_tasktype);
                intent.putExtra("WorkeItem", m_workeitem);
                intent.putExtra("CurFrmTitleResId", R.string.c021_frmtile1);
                RowDataItem rowitem = new RowDataItem();
                String sFieldName="违章车辆照片";
                RowDataItem aitem = PublicTools.getRowDataItem(rowdatalist, sFieldName);
                if (aitem!=null){
                    rowdatalist.remove(aitem);
                }
                rowitem.setFieldName(sFieldName);
                rowitem.setFieldValue(adapter.getCursor().getString(adapter.getCursor().getColumnIndex(sFieldName)));
                rowdatalist.add(rowitem);
                intent.putParcelableArrayListExtra("RowDataItem", (ArrayList<? extends Parcelable>) rowdatalist);
                startActivity(intent);
            } else if ("w020004".equalsIgnoreCase(m_workeitem)) {// 执行下载附件线程
                // 将附件 与 消息分开
                String szhilingneirong = PublicTools.getRowDataItemValue(rowdatalist, "指令内容");
                if ("图片".equalsIgnoreCase(szhilingneirong) || "视频".equalsIgnoreCase(szhilingneirong)
                        || "录像".equalsIgnoreCase(szhilingneirong) || "录音".equalsIgnoreCase(szhilingneirong)) {
                    ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
                    cExecutor.setID(3);
                    cExecutor.setCallId(3);
                    cExecutor.setWorkItem(m_workeitem);
                    cExecutor.setTaskType(m_tasktype);
                    cExecutor.setFormTitle(m_frmTitleResid);
                    cExecutor.setRenWuId(PublicTools.getRowDataItemValue(rowdatalist, "_id"));
                    cExecutor.start();
                }

            }
            else if ("w020006".equalsIgnoreCase(m_workeitem)) {
                // 调用应答窗口
                Intent intent = new Intent("welnonor.com.gktapp.w020001_diaoduguanli.C021_RenWuActivity");
                intent.putExtra("TaskType", m_tasktype);
                intent.putExtra("WorkeItem", m_workeitem);
                intent.putExtra("CurFrmTitleResId", R.string.c021_frmxitongxiaoxi);
                intent.putParcelableArrayListExtra("RowDataItem", (ArrayList<? extends Parcelable>) rowdatalist);
                startActivity(intent);
            }

        }
    }

    /**
     * Three results trigger a reload through call 1: the answer screen returning code 20, and the
     * conversation or contact picker returning RESULT_OK. The alert condition screen's request
     * code has no case here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20000:// 调用应答窗口
                if (resultCode == 20) {
                    m_bHideProgressDialog = false;
                    updateList(1, m_frmTitleResid);
                }
                break;
            case CONVERSATION:
                if (resultCode == RESULT_OK) {
                    updateList(1, m_frmTitleResid);
                }
                break;
            case SHOWALLUSER:
                if (resultCode == RESULT_OK) {
                    updateList(1, m_frmTitleResid);
                }
                break;
        }
    }

    /**
     * Builds the row list for the conversation screen from two-part entries only. Unlike
     * onItemClick, it drops names that have an empty value.
     */
    private void skipConversation(String[] dataList) {
        List<RowDataItem> rowdatalist = new ArrayList<>();
        int icount = dataList.length;
        for (int i = 0; i < icount; i++) {
            String item = dataList[i];
            String[] aItem = item.split("=");
            if (aItem.length == 2) {
                RowDataItem rowitem = new RowDataItem();
                rowitem.setFieldName(aItem[0]);
                rowitem.setFieldValue(aItem[1]);
                rowdatalist.add(rowitem);
            }
        }
        Intent intent = new Intent(this, C021_ShouFaRenWuMainActivity.class);
        intent.putExtra("TaskType", m_tasktype);
        intent.putExtra("WorkeItem", m_workeitem);
        intent.putParcelableArrayListExtra("RowDataItem", (ArrayList<? extends Parcelable>) rowdatalist);
        startActivityForResult(intent,CONVERSATION);
    }



    /**
     * A null or empty task id is ignored. Otherwise worker call 4 fetches that single task with
     * the given task type, and handleGui's case 4 opens it.
     */
    private void startRenWu(String srenwuid, int itasktype) {
        if (srenwuid == null || "".equalsIgnoreCase(srenwuid)) {
            return;
        }
        ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
        cExecutor.setID(4);
        cExecutor.setCallId(4);
        cExecutor.setWorkItem(m_workeitem);
        cExecutor.setTaskType(itasktype);
        cExecutor.setFormTitle(m_frmTitleResid);
        cExecutor.setRenWuId(srenwuid);
        cExecutor.start();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Marks all of this type as read on the server through call 5. The confirmation dialog
            // then triggers the reload.
            case R.id.message_markread_btn://全部标记已读

                ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
                cExecutor.setID(5);
                cExecutor.setCallId(5);
                cExecutor.setWorkItem(m_workeitem);
                cExecutor.setTaskType(m_tasktype);
                cExecutor.setFormTitle(m_frmTitleResid);
                cExecutor.start();
                break;
            // Only narrows the loader to unread rows. No server call is made.
            case R.id.message_cleanreaded_btn://清除已读

                m_shifouyidu = "0";
                getLoaderManager().restartLoader(0,null,this);
                break;
            // The delete confirmation appears only when something is selected. An empty selection
            // does nothing.
            case R.id.c021_btn_delete:
                if (adapter.editSet.size() > 0) {
                    showConfirmDeleteDialog();
                }
                break;
            case R.id.c021_btn_add:
                showAllUser();
                break;
            // Passing the current state toggles it. In normal mode (-1) this enters delete mode
            // (-2), and in delete mode it returns to normal.
            case R.id.c021_btn_edit:
                refreshState(adapter.currentState);
                break;
            case R.id.c021_addGroup_btn:
                showCreateGroupDialog();
                break;
            // The request code is the button's resource id, which onActivityResult does not
            // handle, so returning from the condition screen does not reload.
            case R.id.c021_btnsetyujingtiaojian:
                //设置车辆条件
                                Intent intent = new Intent(
                                        "welnonor.com.gktapp.w020001_diaoduguanli.C021_ShuJuCaiJiActivity",
                                        Uri.parse("calltype://w020105"));
                                startActivityForResult(intent,
                                        R.id.c021_btnsetyujingtiaojian);

                break;
            // Switches between unfinished ("0") and finished ("1") and swaps the icon. Example:
            // starting from "0", a click sets "1" with icon s1, and the restarted loader now
            // queries 指令状态 =4.
            case R.id.c021_imgbtnyidu:
                // 是否完成
                if ("1".equalsIgnoreCase(m_shifouwancheng)) {
                    ((ImageButton) findViewById(R.id.c021_imgbtnyidu)).setBackgroundResource(R.drawable.s2);
                    m_shifouwancheng = "0";

                } else if ("0".equalsIgnoreCase(m_shifouwancheng)) {
                    ((ImageButton) findViewById(R.id.c021_imgbtnyidu)).setBackgroundResource(R.drawable.s1);
                    m_shifouwancheng = "1";
                }
                getLoaderManager().restartLoader(0, null, this);
                break;
        }
    }

    // -2：删除选择状态，-1：普通状态
    private void refreshState(int state) {
        switch (state) {
            case -2:
                c021_btn_edit.setText("删除");
                c021_btn_add.setVisibility(View.VISIBLE);
                c021_btn_delete.setVisibility(View.GONE);
                adapter.currentState = -1;
                break;
            case -1:
                c021_btn_edit.setText("取消删除");
                c021_btn_add.setVisibility(View.GONE);
                c021_btn_delete.setVisibility(View.VISIBLE);
                adapter.currentState = -2;
                break;
        }
        adapter.editSet.clear();
        adapter.notifyDataSetChanged();
    }


    /**
     * Confirming hands the current selection to deletefromIDs. The dialog itself comes from
     * PublicTools.showWebDialog.
     */
    private void showConfirmDeleteDialog() {
        PublicTools.showWebDialog(this, "删除", "确认删除选中项吗?",
                new PublicTools.DialogAsk() {
                    public boolean confirm() {
                        deletefromIDs(adapter.editSet);
                        return false;
                    }

                    public boolean cancel() {
                        return false;
                    }
                }, R.drawable.dialog_ask);
    }

    /**
     * The dialog stays open while the name is empty. A non-empty name starts the create worker and
     * then dismisses the dialog.
     */
    private void showCreateGroupDialog(){

        final View view = View.inflate(this,R.layout.create_group,null);
        final EditText etName = (EditText) view.findViewById(R.id.et_create_group_name);
        final AlertDialog dialog =  PublicTools.showWebDialog(this,view);
        view.findViewById(R.id.btn_create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupName = etName.getText().toString();
                if(!TextUtils.isEmpty(groupName)){
                    createGroup(groupName);
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The worker runs execProc with procName and the group name as params. tableName only labels
     * the hint text and the export table.
     */
    private void createGroup(String groupName) {
        ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this,0);
        cExcutor.setParams(groupName);
        cExcutor.setCallId(CREATE_GROUP);
        cExcutor.setID(CREATE_GROUP);
        cExcutor.tableName="临时组";
        cExcutor.procName="增加临时组";
        cExcutor.start();


    }

    /**
     * The worker reads adapter.editSet itself when it runs, not the argument. The selection
     * therefore has to stay intact until the success message arrives, and only then does handleGui
     * clear it.
     */
    private void deletefromIDs(HashSet<String> editSet) {
        ThreadDiaoDuGuanLi cExcutor = new ThreadDiaoDuGuanLi(this,0);
        cExcutor.setCallId(DETELTE_CONTACT);
        cExcutor.setID(DETELTE_CONTACT);
        cExcutor.tableName="用户联系人";
        cExcutor.procName="调度联系人删除";
        cExcutor.start();
    }

    //跳转到选人界面
    private void showAllUser() {
        // The contact picker receives the mode and task type. RESULT_OK from it reloads the list.
        Intent intent = new Intent(this,C021_ContactorActivity.class);
        intent.putExtra("calltype", m_workeitem);
        intent.putExtra("tasktype",m_tasktype);
        startActivityForResult(intent, SHOWALLUSER);
    }

    /**
     * In delete-select mode, Back leaves that mode instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (adapter != null) {
            if (adapter.currentState == -2) {
                refreshState(-2);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A long click in normal mode enters delete mode. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (adapter.currentState == -1) {
            refreshState(-1);
        }
        return false;
    }


    /**
     * Projection, filter and order for the local renwuzhiling provider. Each mode swaps in its own
     * column list, and the order is always newest 发送时间 first. No selection arguments are used, so
     * the filter clauses are literal SQL.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] selectFields = { "_id", "发送人", "指令内容", "指令类型", "指令状态", "发送时间"};
        String sOrder = " 发送时间 DESC ";
        String[] swhereparam = null;
        String swhere = null;
        if("w020006".equals(m_workeitem)){
            sOrder = " 发送时间 DESC ";
            selectFields = new String[] {"_id", "指令内容", "发送人","指令类型", "指令状态", "发送时间" ,"是否已读" };
            // Example: after 清除已读 sets "0", only rows with 是否已读 other than 1 load. Otherwise the
            // clause matches 0, 1 or null.
            if ("0".equalsIgnoreCase(m_shifouyidu)) {
                swhere = " (是否已读 <>1 ) ";// 0未读   1已读
            } else {
                swhere = " (是否已读 =0 or 是否已读 =1 or 是否已读 is null) ";
            }

        }
        else  if("w020005".equals(m_workeitem)){
            sOrder = " 发送时间 DESC ";
            selectFields = new String[] {"_id", "指令内容", "违章车牌号","发送人", "指令类型", "指令状态", "指令来源", "发送时间" ,"违章车辆照片","违章信息接收人" };

        }
        else  if("w020003".equals(m_workeitem)){
            sOrder = " 发送时间 DESC ";
            selectFields = new String[] {"_id", "指令内容", "预警指令车牌号","发送人", "指令类型", "指令状态", "指令来源", "发送时间" ,"预警车辆照片","预警治超点","预警车型","预警实测重量" ,"预警信息接收人" };

        }
          else if ("w020001".equals(m_workeitem)) {//指令字段显示
            sOrder = " 发送时间 DESC ";
            selectFields = new String[] { "_id", "指令内容", "发送人", "指令类型", "是否已读", "反馈内容", "申请取消原因", "取消原因", "指令状态", "发送时间", "指令来源","任务有效期","任务结束时间" };
            // The completion filter applies only to the three task modes, w020001, w020002 and
            // w020112. Any value other than "1" shows unfinished rows.
            if ("0".equalsIgnoreCase(m_shifouwancheng)) {
                swhere = " (指令状态 <>4) ";
            } else if ("1".equalsIgnoreCase(m_shifouwancheng)) {
                swhere = " (指令状态 =4) ";
            } else {
                swhere = " (指令状态 <>4) ";
            }


        } else if ("w020011".equals(m_workeitem)) {//指令字段显示
            sOrder = " 发送时间 DESC ";
            selectFields = new String[] { "_id", "指令内容", "接收人", "指令状态", "是否已读", "反馈内容", "申请取消原因", "取消原因", "发送时间", "指令来源","任务有效期","任务结束时间" };


        } else if ("w020002".equals(m_workeitem)) {
            sOrder = " 发送时间 DESC ";
            selectFields = new String[] { "_id", "指令内容", "发送人", "指令类型", "是否已读", "反馈内容", "申请取消原因", "取消原因", "指令状态", "发送时间", "指令来源","任务有效期","任务结束时间",
            "是否紧急"
             };
            if ("0".equalsIgnoreCase(m_shifouwancheng)) {
                swhere = " (指令状态 <>4) ";
            } else if ("1".equalsIgnoreCase(m_shifouwancheng)) {
                swhere = " (指令状态 =4) ";
            } else {
                swhere = " (指令状态 <>4) ";
            }


        }else if ("w020112".equals(m_workeitem)) {//指令字段显示
            sOrder = " 发送时间 DESC ";
            selectFields = new String[] { "_id", "指令内容", "接收人","指令类型", "是否已读", "反馈内容", "申请取消原因", "取消原因", "指令状态", "发送时间", "指令来源","任务有效期","任务结束时间",
                    "是否紧急"};
            if ("0".equalsIgnoreCase(m_shifouwancheng)) {
                swhere = " (指令状态 <>4) ";
            } else if ("1".equalsIgnoreCase(m_shifouwancheng)) {
                swhere = " (指令状态 =4) ";
            } else {
                swhere = " (指令状态 <>4) ";
            }

        } else if ("w020004".equals(m_workeitem)) {
            sOrder = " 发送时间 DESC ";
            selectFields = new String[]{"_id", "指令内容", "发送人", "接收人", "指令类型", "指令状态", "发送时间", "指令来源","附件文件路径", "附件类型","临时组编号"};
        }
        CursorLoader loader = null;
        try {
            // A failure while building the loader is swallowed, and the method returns null.
            Uri queryUri = Uri.parse("content://com.welnonor.leaderdb/renwuzhiling");
            loader = new CursorLoader(this, queryUri, selectFields, swhere, swhereparam, sOrder);
        } catch (Exception e) {
        }
        return loader;
    }

    /**
     * Only modes that start the loader swap its cursor in, and only once the adapter exists, which
     * handleGui's case 1 guarantees.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (("w020001".equals(m_workeitem)||"w020002".equals(m_workeitem)
                ||"w020011".equals(m_workeitem)||"w020112".equals(m_workeitem)
                ||"w020003".equals(m_workeitem)||"w020005".equals(m_workeitem)



                ||"w020004".equals(m_workeitem)
                ||"w020006".equals(m_workeitem))
                && adapter != null)

        {
            adapter.swapCursor(cursor);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Only the two task modes re-query the server on pull-down. Every other mode stops the spinner
     * at once.
     */
    @Override
    public void onRefresh() {
        if (("w020002".equals(m_workeitem))||"w020112".equals(m_workeitem)) {
            m_bHideProgressDialog = false;
            ThreadDiaoDuGuanLi cExecutor = new ThreadDiaoDuGuanLi(this, 0);
            cExecutor.setID(1);
            cExecutor.setCallId(1);
            cExecutor.setWorkItem(m_workeitem);
            cExecutor.setTaskType(m_tasktype);
            cExecutor.setFormTitle(m_frmTitleResid);
            cExecutor.start();
        }else{
            SwipeRefreshLayout swipe_ly = (SwipeRefreshLayout) findViewById(R.id.c021_swipe_ly);
            if (swipe_ly != null) {
                swipe_ly.setRefreshing(false);
            }
        }
    }
    /**
     * Handles a push. In the sender task mode (w020112) with type 1, it shows the cancel request
     * or the feedback text. In the receiver task mode (w020002) with type 1 and a cancel reason,
     * it shows the cancellation. Otherwise it stores the push locally and raises a notification.
     */
    @Override
    public void onTuiSongNotify(TuiSongDataItem item) {
        if (item == null) {
            return;
        }
        int tasktype = item.getTaskType();
        final String srenwuid = item.getRenwuid();
        final int itasktype = item.getTaskType();
        final String sshenqingquxiaoyuanyin = item.getShenQingQuXiaoYuanYin();
        final String squxiaoyuanyin = item.getQuXiaoYuanYin();
        final String sfankuineirong = item.getFanKuiNeiRong();

        // A cancel request takes precedence over feedback. A w020112 type-1 push with neither text
        // does nothing, because it never reaches the insert in the else branch.
        if ("w020112".equals(m_workeitem) && tasktype == 1){//任务 发送人
                if(sshenqingquxiaoyuanyin != null && !"".equalsIgnoreCase(sshenqingquxiaoyuanyin)){  //申请取消
                    PublicTools.showMessage(this, sshenqingquxiaoyuanyin, "申请取消任务", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRenWu(srenwuid, itasktype);
                        }
                    });
                }else if(sfankuineirong != null && !"".equalsIgnoreCase(sfankuineirong)){  //收到反馈

                    PublicTools.showMessage(this, sfankuineirong, "反馈内容", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRenWu(srenwuid, itasktype);
                        }
                    });

                }
        }else if ("w020002".equals(m_workeitem) && tasktype == 1 && squxiaoyuanyin != null && !"".equalsIgnoreCase(squxiaoyuanyin)){
                if(squxiaoyuanyin != null && !"".equalsIgnoreCase(squxiaoyuanyin)){  //收到取消
                    PublicTools.showMessage(this, squxiaoyuanyin, "取消任务", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRenWu(srenwuid, itasktype);
                        }
                    });
                }

        } else {
            // Every stored push gets _id, 指令内容, 指令类型 and 指令状态 0. Mode-specific columns are added
            // only when both the mode and the type match. Example: a type-2 push while w020005 is
            // open stores only the base columns.
            ContentResolver contentresolver = getContentResolver();
            Uri insertUri = Uri.parse("content://com.welnonor.leaderdb/renwuzhiling");

            ContentValues values = new ContentValues();

            values.put("_id", item.getRenwuid());

            values.put("指令内容", item.getTuiSongNeiRong());

            values.put("指令类型", tasktype);
            values.put("指令状态", 0);
            // System messages fall back to the raw JSON when the text is empty, and record the
            // current user as receiver and the server time as send time.
            if ("w020006".equals(m_workeitem)) {
                values.put("接收人", BPowerSystemParameters.getUserName());

                values.put("_id", item.getRenwuid());
                String sneirong = item.getTuiSongNeiRong();
                if("".equals(sneirong)){
                    sneirong = item.getTuiSongJson();
                }
                values.put("指令内容", sneirong);
                values.put("指令类型",tasktype);
                values.put("指令状态", 0);
                values.put("发送人", item.getTuiSongRenName());//指令发送人
                values.put("发送时间", PublicTools.getServerTime());
                values.put("指令来源", Integer.valueOf(item.getZhiLingLaiLuan()));
            } else if ("w020005".equals(m_workeitem)&&tasktype == 4) {
                values.put("发送人", item.getTuiSongRenName());//指令发送人
                values.put("发送时间", PublicTools.getServerTime());
                values.put("违章车牌号", item.getWeiZhangChePaiHao());
                values.put("违章车辆照片", item.getWeiZhangCheLiangZhaoPianUrl());
            }else if ("w020003".equals(m_workeitem)&&tasktype == 2) {
                values.put("发送人", item.getTuiSongRenName());
                values.put("发送时间", PublicTools.getServerTime());
                values.put("预警指令车牌号", item.getYuJingChePaiHao());
                values.put("预警车辆照片", item.getYuJingCheLiangZhaoPianUrl());
            }

            else if (("w020001".equals(m_workeitem)&&tasktype == 0) || ("w020002".equals(m_workeitem)&&tasktype == 1)) {
                //指令类型0  指令类型1
                values.put("发送人", item.getTuiSongRenName());//指令发送人
                values.put("发送时间", PublicTools.getServerTime());
                values.put("指令来源", Integer.valueOf(item.getZhiLingLaiLuan()));


                values.put("是否已读", "0");
                values.put("反馈内容", "");
                values.put("申请取消原因", item.getShenQingQuXiaoYuanYin());
                values.put("取消原因", item.getQuXiaoYuanYin());
            }
            else if (("w020011".equals(m_workeitem)&&tasktype ==0) || ("w020112".equals(m_workeitem)&&tasktype == 1)) {
                //指令类型0  指令类型1
                values.put("接收人", BPowerSystemParameters.getUserName());
                values.put("发送时间", PublicTools.getServerTime());
                values.put("指令来源", Integer.valueOf(item.getZhiLingLaiLuan()));



                values.put("是否已读", "0");
                values.put("反馈内容", "");
                values.put("申请取消原因", item.getShenQingQuXiaoYuanYin());
                values.put("取消原因", item.getQuXiaoYuanYin());
            } else if ("w020004".equals(m_workeitem) && tasktype == 3) {
                values.put("发送人", item.getTuiSongRenName());//指令发送人
                values.put("接收人", BPowerSystemParameters.getUserName());
                values.put("发送时间", PublicTools.getServerTime());
                values.put("附件类型", Integer.valueOf(item.getTuiSongLeixing()));
                values.put("附件文件路径", item.getsUrl());
                values.put("临时组编号",item.getsLinShiZuId());

            }

            // The loader is restarted so the new row appears, then a sound is played.
            contentresolver.insert(insertUri, values);
            getLoaderManager().restartLoader(0,null,this);
            PublicTools.playSoundOnce(5);
            final NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(item.getTuiSongRenName()).setContentText(item.getTuiSongNeiRong());

            // Tapping the notification opens this activity in system-message mode: host w020006,
            // port 6.
            mBuilder.setContentIntent(getDefalutIntent("welnonor.com.gktapp.w020001_diaoduguanli.C021_DiaoDuGuanLiMainActivity", "calltype://w020006:6", 16));
            mBuilder.setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.client);
            // The notification id is always 1, so each new push replaces the previous notification
            // instead of stacking.
            mNotificationManager.notify(1,mBuilder.build());

        }

    }

    /**
     * One worker instance performs one call, chosen by callThreadType. internalRun runs the
     * matching branch and reports back through sendUserMessage with the call id plus 100. procName
     * and tableName are set directly by the group and contact actions.
     */
    class ThreadDiaoDuGuanLi extends AndroidRPCThreadExecutor {
        public String procName;
        public String tableName;
        /**
         * Selects the branch in internalRun. It must match a handleGui case for the result to be
         * displayed.
         */
        private int callThreadType = 0;// 调度管理线程类型
        private int m_frmTitleResid;
        private int tasktype = 0;
        private int attType = 0;
        private String workeitem = "";
        private String renwuid = "";
        public String sUrl;
        private String attFileName;
        private String attFileUrl;
        private String m_sKey;
        private String params = "";

        /**
         * Passes the client kernel, the enclosing activity and the callback that receives
         * onREBegin and onREUser.
         */
        public ThreadDiaoDuGuanLi(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), C021_DiaoDuGuanLiMainActivity.this, iProc, nFlags);
        }
        public void setParams(String params){
            this.params = params;
        }
        // 设置附件类型
        public void setAttType(int value) {
            attType = value;
        }

        // 设置线程的类型
        public void setCallId(int value) {
            callThreadType = value;
        }

        // 设置附件保存到本地的路径
        public void setAttFileName(String value) {
            // The string setters ignore null, so a field keeps its initial value: empty for
            // workeitem and renwuid, null for the file name and URL.
            if (value != null) {
                attFileName = value;
            }
        }

        // 设置附件的下载Url
        public void setAttFileUrl(String value) {
            if (value != null) {
                attFileUrl = value;
            }
        }

        // 多条调用的类型值
        public void setWorkItem(String value) {
            if (value != null) {
                workeitem = value;
            }
        }

        // 执行任务指令的ID
        public void setRenWuId(String value) {
            if (value != null) {
                renwuid = value;
            }
        }

        // 设置指令类型
        public void setTaskType(int value) {
            tasktype = value;
        }

        // 设置窗口标题
        public void setFormTitle(int value) {
            m_frmTitleResid = value;
        }

        /**
         * Every branch first posts a progress hint with arg1 1, then a result with arg1 0 or an
         * error with -1. Cancellation is checked before and after each remote query and returns -1
         * with the bare 100 message. Any exception is caught at the end and posted as an arg1 -1
         * message.
         */
        protected int internalRun() {
            String debugTag = "";
            // The title text only serves as the log tag.
            if (m_frmTitleResid != 0) {
                debugTag = C021_DiaoDuGuanLiMainActivity.this.getResources().getString(m_frmTitleResid);
            }
            try {
                switch (callThreadType) {
                    case 1:// 查询调度管理信息
                        if (ClientKernel.getKernel() != null) {
                            String shint = "获取调度管理任务信息";
                            if ("w020101".equalsIgnoreCase(workeitem)) {
                                shint = "获取临时组信息";
                            } else if ("w020102".equalsIgnoreCase(workeitem)) {
                                shint = "获取联系人信息";
                            }

                            PublicTools.logDebug(debugTag, String.format("正在%s...", shint));
                            sendUserMessage(callThreadType + 100, String.format("正在%s...", shint), 1, 0);// 提示信息

                            // stblname names the local table that AndroidDatasetExport fills.
                            // Groups and contacts use their own table names, and every other mode
                            // uses 任务指令.
                            StringBuffer sParam = new StringBuffer();
                            String stblname = "任务指令";
                            if ("w020101".equalsIgnoreCase(workeitem)) {// 临时组
                                sParam.append("select a.临时组编号 as _id,a.组名 as 组名, 0 as 联系人类型 from 临时组 a join 用户临时组 b on a.临时组编号=b.临时组编号 ");
                                sParam.append(String.format(" where b.用户编号='%s'", ClientKernel.getKernel().getUserNum()));
                                stblname = "用户临时组";
                            }else if ("w020102".equalsIgnoreCase(workeitem)) {// 联系人
                                sParam.append("select a.用户编号 as _id,a.用户名称 as 联系人, 1 as 联系人类型 ,c.显示名 as 单位,p.呼叫号码  from 用户 a join 用户联系人 b on a.用户编号=b.联系人编号 join 单位信息 c on a.单位编号=c.单位流水号 join 普天语音用户 p on a.普天语音用户电脑编号=p.普天语音用户电脑编号 ");
                                sParam.append(String.format(" where b.用户编号='%s'", ClientKernel.getKernel().getUserNum()));
                                stblname = "用户联系人";
                            }
                            else if ("w020003".equalsIgnoreCase(workeitem)) {
                                // Each instruction mode marks flag before building its query. The
                                // flag is later copied into the adapter in handleGui.
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.指令来源,c.用户名称 as 发送人,b.用户名称  as 预警信息接收人,a.新增时间 as 发送时间,a.指令来源,a.预警指令车牌号,a.预警车辆照片");
                                sParam.append(" ,a.预警实测重量,a.预警治超点,a.预警车型 ");
                                sParam.append(" from 任务指令 a left join 用户 b on a.接收组或人=b.用户编号 ");
                                sParam.append(" left join 用户 c on a.发送人=c.用户编号 ");
                                // Receiver modes filter on 接收组或人 and sender modes filter on 发送人,
                                // both compared with the current user's number. 指令类型 is the
                                // screen's task type.
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.接收组或人='%2$s' )",
                                        tasktype, ClientKernel.getKernel().getUserNum()));
                                sParam.append(" order by a.任务指令编号 desc");
                                stblname = "任务指令";
                            }else if ("w020005".equalsIgnoreCase(workeitem)) {
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.指令来源,c.用户名称 as 发送人,b.用户名称  as 违章信息接收人,a.新增时间 as 发送时间,a.指令来源,a.违章车牌号,a.违章车辆照片");
                                sParam.append(" from 任务指令 a left join 用户 b on a.接收组或人=b.用户编号 ");
                                sParam.append(" left join 用户 c on a.发送人=c.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.接收组或人='%2$s' )",
                                        tasktype, ClientKernel.getKernel().getUserNum()));
                                sParam.append(" order by a.任务指令编号 desc");
                                stblname = "任务指令";
                            }
                            else if ("w020001".equalsIgnoreCase(workeitem)) {// 任务待办调度
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.新增人,a.新增时间 as 发送时间,a.指令来源,b.用户名称 as 发送人,a.任务开始时间,a.任务结束时间,a.反馈内容,a.申请取消原因,a.取消原因,a.是否已读,a.是否紧急,a.是否反馈,a.任务有效期  ");
                                sParam.append(" from 任务指令 a  left join 用户 b on a.发送人=b.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.接收组或人='%2$s' )",
                                        tasktype, ClientKernel.getKernel().getUserNum()));
                                sParam.append(" order by a.任务指令编号 desc");
                                stblname = "任务指令";
                            }
                            else if ("w020011".equalsIgnoreCase(workeitem)) {// 已办调度
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.新增人,a.新增时间 as 发送时间,a.指令来源,b.用户名称 as 接收人,a.任务开始时间,a.任务结束时间,a.反馈内容,a.申请取消原因,a.取消原因,a.是否已读,a.是否紧急,a.是否反馈,a.任务有效期  ");
                                sParam.append(" from 任务指令 a left join 用户 b on a.接收组或人=b.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.发送人='%2$s')",
                                        tasktype, ClientKernel.getKernel().getUserNum()));
                                sParam.append(" order by a.任务指令编号 desc");
                                stblname = "任务指令";
                            }
                            else if ("w020002".equalsIgnoreCase(workeitem)) {
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.新增人,a.新增时间 as 发送时间,a.指令来源,b.用户名称 as 发送人,a.任务开始时间,a.任务结束时间,a.反馈内容,a.申请取消原因,a.取消原因,a.是否已读,a.是否紧急,a.是否反馈,a.任务有效期  ");
                                sParam.append(" from 任务指令 a  left join 用户 b on a.发送人=b.用户编号 ");
                                // The task modes also drop rows whose 任务有效期 is not later than the
                                // current server time.
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.接收组或人='%2$s' ) and (a.任务有效期>'%3$s') ",
                                        tasktype, ClientKernel.getKernel().getUserNum(), PublicTools.getServerTime()));
                                sParam.append(" order by a.任务指令编号 desc");
                                stblname = "任务指令";
                            } else if ("w020112".equalsIgnoreCase(workeitem)) {// 任务调度
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.新增人,a.新增时间 as 发送时间,a.指令来源,b.用户名称 as 接收人,a.任务开始时间,a.任务结束时间,a.反馈内容,a.申请取消原因,a.取消原因,a.是否已读,a.是否紧急,a.是否反馈,a.任务有效期  ");
                                sParam.append(" from 任务指令 a left join 用户 b on a.接收组或人=b.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.发送人='%2$s')  and (a.任务有效期>'%3$s') ",
                                        tasktype, ClientKernel.getKernel().getUserNum(), PublicTools.getServerTime()));
                                sParam.append(" order by a.任务指令编号 desc");
                                stblname = "任务指令";
                            }

                            else if ("w020004".equalsIgnoreCase(workeitem)) {
                                flag = true;
                                sParam.append(" select distinct a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.新增人,a.新增时间 as 发送时间,a.指令来源,d.用户名称 as 发送人,c.用户名称 as 接收人,a.指令来源  ");
                                sParam.append(", b.附件文件路径,b.附件类型,e.临时组编号 ");
                                sParam.append(" from 任务指令 a left join 任务指令附件 b on a.任务指令编号=b.任务指令编号 ");
                                sParam.append(" left join 用户 c on a.接收组或人=c.用户编号 ");
                                sParam.append(" left join 用户 d on a.发送人=d.用户编号 ");
                                sParam.append(" left join 用户临时组 e on a.发送人=e.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.接收组或人='%2$s' or a.发送人='%2$s') and e.用户编号='%2$s' ",
                                        tasktype, ClientKernel.getKernel().getUserNum()));
                                sParam.append(" order by a.任务指令编号 desc");
                                stblname = "任务指令";
                            } else if ("w020006".equalsIgnoreCase(workeitem)) {// 系统消息
                                sParam.append(" select distinct a.流水号 as _id,a.内容 as 指令内容,b.状态 as 指令状态,b.状态 as 是否已读,a.类型 as 指令类型,a.发送时间,a.发送人,b.接收人,a.查看时间  ");
                                sParam.append(" from 消息台帐 a  left join 消息接收情况 b on a.流水号=b.消息流水号 ");
                                sParam.append(String.format(" where a.类型='%1$s' and (b.接收人ID='%2$s' or b.查看人ID='%2$s' or b.签收人ID='%2$s' or a.发送人ID='%2$s')",
                                        tasktype, ClientKernel.getKernel().getUserNum()));
                                sParam.append(" order by a.流水号 desc");
                                stblname = "任务指令";
                            }
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "",
                                    stblname, null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.SQLType = 0;
                            // The list query uses SQLType 0, and ReleaseType is 1 as in the other
                            // select calls here.
                            cQryParam.ReleaseType = 1;

                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            int icount = remoteQuery(cQryParam, 30);
                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            // A count of -1 or below is a failure, reported with the ErrMsg of the
                            // query parameters. Any other count, including 0, sends a cursor over
                            // the exported table.
                            if (icount > -1) {
                                Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                ObjPass obj = new ObjPass();
                                obj.cursor = cursor;
                                obj.callThreadType = callThreadType;
                                obj.cursorCount = icount;
                                obj.m_frmTitleResid = m_frmTitleResid;
                                obj.workeitem = workeitem;
                                obj.tasktype = tasktype;
                                obj.attType = attType;
                                sendUserMessage(callThreadType + 100, obj, 0, 0);
                            } else {
                                PublicTools.logDebug(debugTag, String.format("%s失败，原因：%s", shint, cQryParam.ErrMsg));
                                sendUserMessage(callThreadType + 100, String.format("%s失败，原因：%s", shint, cQryParam.ErrMsg), -1, 0);
                            }
                        }
                        break;
                    // Writes the attachment at attFileUrl into attFileName. On failure the partly
                    // written file is deleted, so no partial file is left behind.
                    case 2:// 获取单个任务的附件内容
                        if (ClientKernel.getKernel() != null) {
                            String shint = "获取附件内容";
                            PublicTools.logDebug(debugTag, String.format("正在%s...", shint));
                            sendUserMessage(callThreadType + 100, String.format("正在%s...", shint), 1, 0);// 提示信息
                            StringBuffer sErrMsg = new StringBuffer();
                            File file = new File(attFileName);
                            OutputStream cStream = new FileOutputStream(file);
                            if (MobileWorkManager.GetAttach(this, attFileUrl, 0, cStream, sErrMsg) == 0) {// 下载成功
                                ObjPass obj = new ObjPass();
                                obj.cursor = null;
                                obj.callThreadType = callThreadType;
                                obj.cursorCount = 0;
                                obj.m_frmTitleResid = m_frmTitleResid;
                                obj.workeitem = workeitem;
                                obj.tasktype = tasktype;
                                obj.attFileName = attFileName;
                                obj.attType = attType;
                                sendUserMessage(callThreadType + 100, obj, 0, 0);
                            } else {
                                file.delete();
                                PublicTools.logDebug(debugTag, String.format("%s失败，原因：%s", shint, sErrMsg));
                                sendUserMessage(callThreadType + 100, String.format("%s失败，原因：%s", shint, sErrMsg), -1, 0);
                            }
                        }
                        break;
                    // First marks the message read, touching only rows whose 是否已读 is 0 or null,
                    // and records the time read. Then it selects the first attachment that has
                    // both a path and a file name. Quotes in the id are doubled.
                    case 3:
                        if (ClientKernel.getKernel() != null) {
                            String shint = "获取任务指令附件";
                            PublicTools.logDebug(debugTag, String.format("正在%s...", shint));
                            sendUserMessage(callThreadType + 100, String.format("正在%s...", shint), 1, 0);// 提示信息

                            StringBuffer sParam = new StringBuffer();
                            sParam.append(String.format(
                                    "update 任务指令 set 是否已读='%s',阅读时间='%s' ", 1, PublicTools
                                            .getServerTime()));
                            sParam.append(String.format(
                                    " where 任务指令编号='%s' and (是否已读=0 or 是否已读 is null)", renwuid.replace("'", "''")));
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "",
                                    "任务指令", null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.SQLType = 2;// 更新
                            cQryParam.ReleaseType = 0;
                            int icount = remoteQuery(cQryParam, 30);

                            StringBuffer sParam1 = new StringBuffer();
                            String stblname = "任务指令附件";
                            sParam1.append("select top 1 附件电脑编号 as _id,附件文件路径,附件类型,附件文件名 ");
                            sParam1.append(" from 任务指令附件 ");
                            sParam1.append(String.format(
                                    " where (任务指令编号='%s') and (附件文件路径<>'') and (附件文件路径 is not null) and (附件文件名<>'') and (附件文件名 is not null) ",
                                    renwuid.replace("'", "''")));
                            AndroidDatasetExport cExport1 = new AndroidDatasetExport(ClientKernel.getAppContext(), "",
                                    stblname, null);
                            BPowerQueryParam cQryParam1 = new BPowerQueryParam(cExport1);
                            cQryParam1.SQL = sParam1.toString();
                            cQryParam1.SQLType = 0;
                            cQryParam1.ReleaseType = 1;

                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            icount = remoteQuery(cQryParam1, 30);
                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            if (icount > -1) {
                                Cursor cursor = cExport1.query(new String[]{"_id"}, null);
                                ObjPass obj = new ObjPass();
                                obj.cursor = cursor;
                                obj.callThreadType = callThreadType;
                                obj.cursorCount = icount;
                                obj.m_frmTitleResid = m_frmTitleResid;
                                obj.workeitem = workeitem;
                                obj.tasktype = tasktype;
                                // Column order follows the select: 0 is _id, 1 is the path used as
                                // URL, 2 is the type and 3 is the file name. A non-numeric type
                                // leaves attType at its default of 0.
                                cursor.moveToFirst();
                                try {
                                    obj.attType = Integer.valueOf(cursor.getString(2));
                                } catch (Exception e) {
                                }

                                obj.attFileUrl = cursor.getString(1);
                                obj.attFileName = cursor.getString(3);

                                sendUserMessage(callThreadType + 100, obj, 0, 0);
                            } else {
                                PublicTools.logDebug(debugTag, String.format("%s失败，原因：%s", shint, cQryParam1.ErrMsg));
                                sendUserMessage(callThreadType + 100,
                                        String.format("%s失败，原因：%s", shint, cQryParam1.ErrMsg), -1, 0);
                            }

                        }
                        break;
                    // Fetches one task by id for the current mode and flattens its first row into
                    // name/value items. When no row comes back, an empty list is posted.
                    case 4:// 根据任务编号查询任务并打开执行任务窗口
                        if (ClientKernel.getKernel() != null) {
                            String shint = "根据任务编号打开执行任务窗口";
                            PublicTools.logDebug(debugTag, String.format("正在%s...", shint));
                            sendUserMessage(callThreadType + 100, String.format("正在%s...", shint), 1, 0);// 提示信息
                            StringBuffer sParam = new StringBuffer();
                            String stblname = "任务指令";
                            if ("w020002".equalsIgnoreCase(workeitem)) {
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.新增人,a.新增时间 as 发送时间,a.指令来源,b.用户名称 as 发送人,a.任务开始时间,a.任务结束时间,a.反馈内容,a.申请取消原因,a.取消原因,a.是否已读,a.是否紧急,a.是否反馈,a.任务有效期  ");
                                sParam.append(" from 任务指令 a  left join 用户 b on a.发送人=b.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.接收组或人='%2$s' ) and (任务指令编号='%3$s')",
                                        tasktype, ClientKernel.getKernel().getUserNum(), renwuid.replace("'", "''")));
                            } else if ("w020112".equalsIgnoreCase(workeitem)) {
                                // Only the sender task mode limits this query to top 1, and it
                                // omits the 是否紧急 and 是否反馈 columns.
                                sParam.append(" select top 1 a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.新增人,a.新增时间 as 发送时间,a.指令来源,b.用户名称 as 接收人,a.任务开始时间,a.任务结束时间,a.反馈内容,a.申请取消原因,a.取消原因,a.是否已读,a.任务有效期  ");
                                sParam.append(" from 任务指令 a left join 用户 b on a.接收组或人=b.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.发送人='%2$s') and (任务指令编号='%3$s')",
                                        tasktype, ClientKernel.getKernel().getUserNum(), renwuid.replace("'", "''")));

                            } else if ("w020003".equalsIgnoreCase(workeitem)) {
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.指令来源,c.用户名称 as 发送人,b.用户名称  as 预警信息接收人,a.新增时间 as 发送时间,a.指令来源,a.预警指令车牌号,a.预警车辆照片");
                                sParam.append(" ,a.预警实测重量,a.预警治超点,a.预警车型 ");
                                sParam.append(" from 任务指令 a left join 用户 b on a.接收组或人=b.用户编号 ");
                                sParam.append(" left join 用户 c on a.发送人=c.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.接收组或人='%2$s')  and (任务指令编号='%3$s')",
                                        tasktype, ClientKernel.getKernel().getUserNum(), renwuid.replace("'", "''")));
                                stblname = "任务指令";
                            }else if ("w020005".equalsIgnoreCase(workeitem)) {
                                flag = true;
                                sParam.append(" select a.任务指令编号 as _id,a.指令内容,a.指令状态,a.指令类型,a.指令来源,c.用户名称 as 发送人,b.用户名称  as 违章信息接收人,a.新增时间 as 发送时间,a.指令来源,a.违章车牌号,a.违章车辆照片");
                                sParam.append(" from 任务指令 a left join 用户 b on a.接收组或人=b.用户编号 ");
                                sParam.append(" left join 用户 c on a.发送人=c.用户编号 ");
                                sParam.append(String.format(" where a.指令类型='%1$s' and (a.接收组或人='%2$s')  and (任务指令编号='%3$s')",
                                        tasktype, ClientKernel.getKernel().getUserNum(), renwuid.replace("'", "''")));
                                stblname = "任务指令";
                            }
                            AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "",
                                    stblname, null);
                            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                            cQryParam.SQL = sParam.toString();
                            cQryParam.SQLType = 0;
                            cQryParam.ReleaseType = 1;

                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            int icount = remoteQuery(cQryParam, 30);
                            if (m_bCancel) {
                                sendUserMessage(100, String.format("%s被您取消", shint), 0, 0);
                                return -1;
                            }
                            if (icount > -1) {
                                Cursor cursor = cExport.query(new String[]{"_id"}, null);
                                List<RowDataItem> rowdatalist = new ArrayList<RowDataItem>();
                                if (cursor.moveToFirst()) {
                                    int icolcount = cursor.getColumnCount();
                                    for (int i = 0; i < icolcount; i++) {
                                        RowDataItem rowitem = new RowDataItem();
                                        String sFieldName = cursor.getColumnName(i);
                                        rowitem.setFieldName(sFieldName);
                                        rowitem.setFieldValue(cursor.getString(i));
                                        rowdatalist.add(rowitem);
                                    }
                                }
                                sendUserMessage(callThreadType + 100, rowdatalist, 0, 0);
                            } else {
                                PublicTools.logDebug(debugTag, String.format("%s失败，原因：%s", shint, cQryParam.ErrMsg));
                                sendUserMessage(callThreadType + 100, String.format("%s失败，原因：%s", shint, cQryParam.ErrMsg), -1, 0);
                            }
                        }
                        break;
                    case 5:
                        if (ClientKernel.getKernel() != null) {
                            String shint = "获取任务指令附件";
                            PublicTools.logDebug(debugTag, String.format("正在%s...", shint));
                            sendUserMessage(callThreadType + 100, String.format("正在%s...", shint), 1, 0);// 提示信息

                            // 本人收到的这类系统消息(消息接收情况)标为已读: 查询 20006 以参数更新并返回这些接收记录
                            String sParam = String.format("userid=%s,leixing=%s,shijian=%s",
                                    ClientKernel.getKernel().getUserNum(), tasktype, PublicTools.getServerTime());
                            StringBuffer sErrMsg = new StringBuffer();
                            int icount = new MobileDataProvider(C021_DiaoDuGuanLiMainActivity.this).queryDb(this,
                                    "移动数据提供者", "数据查询", sParam, 20006, sErrMsg, "消息接收情况");
                            // A count of -1 or below is a failure. Any other count posts the text
                            // shown by handleGui's case 5.
                            if (icount > -1) {
                                sendUserMessage(callThreadType + 100, "成功设置为已读", 0, 0);
                            } else {
                                PublicTools.logDebug(debugTag, String.format("%s失败，原因：%s", shint, sErrMsg));
                                sendUserMessage(callThreadType + 100,
                                        String.format("%s失败，原因：%s", shint, sErrMsg), -1, 0);
                            }
                        }
                        break;
                    // params picks the target file: 录音 selects the audio path and anything else
                    // the picture path. The old file is removed before the download starts.
                    // Success posts params back so handleGui knows what to show, and a final hint
                    // follows either outcome.
                    case GET_ATTACH:// 获取附件内容
                        try {
                            if (ClientKernel.getKernel() != null) {
                                sendUserMessage(callThreadType + 100, "正在查询附件内容...", 1, 0);// 提示信息
                                StringBuffer sErrMsg = new StringBuffer();
                                File file = null;
                                if ("录音".equals(params)) {
                                    file = new File(temp_audio_path);
                                } else
                                    file = new File(temp_pic_path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                OutputStream cStream = new FileOutputStream(file);
                                if (MobileWorkManager.GetAttach(this, sUrl, 0, cStream, sErrMsg) == 0) {// 下载成功
                                    sendUserMessage(callThreadType + 100, params, 0, 0);
                                } else {
                                    file.delete();
                                    sendUserMessage(callThreadType + 100, String.format("查询附件内容失败，原因：%s", sErrMsg.toString()),
                                            0, 0);
                                }
                                sendUserMessage(callThreadType + 100, "查询附件内容完毕", 1, 0);// 提示信息
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Example: a group name A'B with user number 5 gives exec 增加临时组 'A''B',5.
                    // execProc returns -1 only on cancellation, and this branch passes that on.
                    case CREATE_GROUP:
                        String userNum = ClientKernel.getKernel().getUserNum();
                        // 组名中的单引号需转义
                        final String sql = "exec " + procName + " '" + params.replace("'", "''") + "'," + userNum;
                        int result = execProc(sql);
                        if (result == -1) {
                            return -1;
                        }
                        break;
                    // The selected ids are joined with a trailing comma in HashSet iteration
                    // order. For example, a set holding 7 and 9 gives '7,9,' or '9,7,', followed
                    // by the user number. An empty set sends nothing and posts no message.
                    case DETELTE_CONTACT:
                        int result1 = 0;
                        if(adapter.editSet.size()>0) {
                            Iterator<String> iter = adapter.editSet.iterator();
                            StringBuilder sb = new StringBuilder();
                            String userNum1 = ClientKernel.getKernel().getUserNum();
                            while (iter.hasNext()) {
                                String id = iter.next();
                                sb.append(id + ",");
                            }
                            String sParams = sb.toString();
                            final String sql1 = "exec " + procName + " '" + sParams.replace("'", "''") + "'," + userNum1;
                            result1 = execProc( sql1);
                        }

                        if (result1 == -1) {
                            return -1;
                        }
                        break;
                }
            } catch (Exception e) {
                PublicTools.logDebug(debugTag, String.format("远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(callThreadType + 100, String.format("远程调用异常，原因：%s", e.getMessage()), -1, 0);// 提示信息
            }
            return 0;
        }

        /**
         * Runs a stored-procedure call through the export named by tableName. It returns 0
         * silently when there is no kernel, and -1 only on cancellation.
         */
        private int execProc(String sql) {
            String m_stable = tableName;
            if (ClientKernel.getKernel() == null) {
                return 0;
            }
            sendUserMessage(callThreadType + 100, String.format("正在查询%s...", m_stable), 1, 0);// 提示信息


            AndroidDatasetExport cExport = new AndroidDatasetExport(C021_DiaoDuGuanLiMainActivity.this, "", m_stable, null);

            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);

            cQryParam.SQL = sql;

            cQryParam.ReleaseType = 1;

            if (m_bCancel) {
                sendUserMessage(100, "", 0, 0);
                return -1;
            }
            int icount = remoteQuery(cQryParam, 300);
            if (m_bCancel) {
                sendUserMessage(100, "", 0, 0);
                return -1;
            }
            // A count of -3 is also treated as success. Failure text is posted with arg1 1, the
            // value handleGui reads as a progress hint.
            if (icount > -1 || icount == -3) {
                sendUserMessage(callThreadType + 100, "执行成功！", 0, 0);// 提示信息
            } else {
                sendUserMessage(callThreadType + 100, "执行失败，可能为网络原因", 1, 0);// 提示信息

            }

            return 0;
        }
    }



    /**
     * Carries a worker result to handleGui inside message.obj. Case 1 reads cursor and
     * m_frmTitleResid, case 2 reads attType and attFileName, and case 3 also reads attFileUrl.
     */
    class ObjPass implements Serializable {
        private static final long serialVersionUID = -8669881590375802342L;
        /**
         * Defaults to 0 when it is not set, which handleGui's case 3 treats as an image.
         */
        public int attType = 0;// 附件类型
        public String attFileName;//附件名称
        public String attFileUrl;//附件路径
        public int m_frmTitleResid = 0;
        public String workeitem = "";
        public int callThreadType = 0;
        public int tasktype = 0;

        public Cursor cursor = null;
        public int cursorCount = 0;

        public String renwuid = "";

    }
}
