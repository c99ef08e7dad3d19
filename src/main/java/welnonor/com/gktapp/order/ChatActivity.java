/*
 * Runs a one-to-one chat screen. A CursorLoader on the local message repository fills ChatAdapter,
 * and each load also reports the conversation as read to a SOAP web service. Text, photo,
 * picked-file and hold-to-record voice messages all go through sendMessage. sendMessage serialises
 * the payload with getSubmitStr, uploads it through UploadDatasUtils and a CommonAsyncTask, and on
 * success inserts one local MessageModel per returned message id. Shared fields carry state
 * between steps: getPhoto sets m_sImageName and m_sFullFileImageName before a capture, and
 * onActivityResult, getSubmitStr and the success handler read them back; chooseFile_Path plays the
 * same role for files.
 */
package welnonor.com.gktapp.order;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.android.BPowerRPCActivity;
import welnonor.com.gktapp.android.CProgressDialog;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.collection.ConstantValue;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.customui.XListView;
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebServiceUtils;
import welnonor.com.gktapp.order.adapter.ChatAdapter;
import welnonor.com.gktapp.order.db.MessageRepository;
import welnonor.com.gktapp.order.db.model.MessageModel;
import welnonor.com.gktapp.order.media.AudioFileFunc;
import welnonor.com.gktapp.order.media.MediaManager;
import welnonor.com.gktapp.order.media.MediaPlayFunc;
import welnonor.com.gktapp.order.media.MediaRecordFunc;
import welnonor.com.gktapp.order.utils.DisplayHandler;
import welnonor.com.gktapp.order.utils.MessageUtils;
import welnonor.com.gktapp.utils.HtmlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The activity is its own loader callback, audio-level observer for MediaManager, pull-to-refresh
 * listener for XListView and layout listener on mRootViewRL. These roles are registered in
 * initView, in the bn_reocrd click and in onResume.
 */
public class ChatActivity extends BPowerRPCActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        MediaRecordFunc.AudioLevelListener,
        XListView.IXListViewListener, View.OnLayoutChangeListener {

    private static final int INSERT_CHAT_DATA = 102;
    /**
     * CALL_URI and CALL_ACTION together address the call activity started for both audio and video
     * calls; only the SourceType extra differs between the two.
     */
    private static final Uri CALL_URI = Uri.parse("calltype://w020300");
    private static final String CALL_ACTION = "welnonor.com.gktapp.w020300_voicecall.VoiceCallMainActivity";
    private static final int GETMESSAGE = 101;// 获取消息

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
     * stay distinct from each other.
     */
    private static final int PHOTO_WITH_ALBUM = 103; // 相册
    private static final int PHOTO_WITH_CAMERA = 104;// 拍照
    private static final int CHOOSE_FILES = 105;// 选择文件

    /**
     * Filled from intent extras in init; mToUserId is the recipient of every upload and the key
     * for the loader and history queries.
     */
    private String mToUserId;
    private String mToUserName;
    private String mToCallNum;
    private String mConversationId;

    @Bind(R.id.chatlist)
    XListView mChatList;

    @Bind(R.id.content_et)
    EditText mContentET;

    @Bind(R.id.send)
    Button mSendBn;

    @Bind(R.id.record_tv)
    TextView mRecordTV;//录音

    @Bind(R.id.tv_ontouch_tip)
    TextView mRecordStatusTV;

    @Bind(R.id.iv_record_status)
    ImageView mRecordStatusIV;

    @Bind(R.id.iv_record_status_cancel)
    ImageView mRecordStatusCancelIV;

    @Bind(R.id.iv_audio_sound)
    ImageView mAudioSound;

    @Bind(R.id.switch_2_edit)
    ImageButton mSwitch2EditIB;

    @Bind(R.id.rl_touch_tip)
    RelativeLayout mTouchTipRL;

    @Bind(R.id.ll_bottom0)
    LinearLayout mLlBottom0;

    @Bind(R.id.ll_bottom1)
    LinearLayout mLlBottom1;

    @Bind(R.id.rl_root)
    RelativeLayout mRootViewRL;

    /**
     * Created anew on each switch to voice mode and null until then, which is why onPause checks
     * it before stopping.
     */
    private MediaManager mRecord;
    /**
     * mStartRecordTime is set on ACTION_DOWN and drives the 60 s limit; mIsRecordTimeout blocks
     * MOVE and UP handling after an automatic stop until the next DOWN.
     */
    private long mStartRecordTime;
    private boolean mIsRecordTimeout;
    /**
     * True while the finger is more than 400 px above the record button; on release it decides
     * whether the recording is sent or its AMR file is deleted.
     */
    private boolean mCancelFlag = false;

    private UploadDatasUtils mUploadDatasUtils;
    private WebServiceUtils serviceUtils;
    private ChatAdapter chatAdapter;

    /**
     * The camera writes its full output here first; the re-encoded copy that is actually sent goes
     * under IMG_PATH.
     */
    private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";//拍照临时目录
    private final String IMG_PATH = PublicTools.PATH_BPOWER + "dir_img/";//保存的照片

    /**
     * Set by getPhoto as "通讯_" plus a timestamp; m_sFullFileImageName is ImagesPath plus this
     * name, the file that is uploaded and stored as the local path.
     */
    private String m_sImageName = "";

    private String ImagesPath = "";
    private String m_sFullFileImageName = "";

    /**
     * One third of the display height, used in onLayoutChange as the shrink that counts as the
     * keyboard opening.
     */
    private int mKeyLayoutHeight;

    private MediaPlayFunc mMediaPlayFunc;

    private StringBuffer mKeyValue;

    /**
     * Set in the CHOOSE_FILES result and read by getSubmitStr for the bytes and by the success
     * handler for the local path and file name.
     */
    private String chooseFile_Path = "";//选择的文件路径

    private DisplayHandler displayHandler;

    /**
     * Created lazily on first call and then reused for the lifetime of the activity.
     */
    public DisplayHandler getDisplayHandler() {
        if (displayHandler == null) {
            displayHandler = new DisplayHandler(ChatActivity.this);
        }
        return displayHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshes the AMR recording path before the screen is built; it is refreshed again each
        // time a voice message is stored.
        AudioFileFunc.updateAMRFilePath();
        init();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume; the listener leads to hiding the extra panel when the keyboard
        // opens.
        mRootViewRL.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice playback when the screen leaves the foreground.
        chatAdapter.stopAudioPlay();
    }

    private void init() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mToUserId = extras.getString("_id");
            mToUserName = extras.getString("联系人");
            mToCallNum = extras.getString("呼叫号码");
            mConversationId = extras.getString("会话编号");
        }

        // finish() only schedules closing; onCreate still continues into initView after it.
        if (TextUtils.isEmpty(mToUserId)) {
            finish();
        }
    }

    //更新未读消息或签收消息
    public void refreshYiDu(final String huihuabianhao, final String type, final boolean notShowDialog, final View view) {
        // Empty conversation numbers do nothing. The work runs in two stages: commonUpload invokes
        // the callback, then a CommonAsyncTask performs the SOAP call in internalRun and handles
        // the result in onFinish.
        if (!TextUtils.isEmpty(huihuabianhao)) {
            if (mUploadDatasUtils == null) {
                mUploadDatasUtils = new UploadDatasUtils(this);
            }

            mUploadDatasUtils.commonUpload(this, new UploadDatasUtils.SubmitCallback() {
                @Override
                public void resultCallBack(CProgressDialog dialog) {
                    new CommonAsyncTask<String, Integer, String[]>(ChatActivity.this, notShowDialog) {
                        @Override
                        protected String[] internalRun(String... args) throws Exception {
                            String[] soapResult = null;
                            String methodName = "";
                            // For "更新未读" the local unread update uses mConversationId from the
                            // intent, while the server method RenWuZhiLing receives huihuabianhao;
                            // onFinish does not examine this type's result.
                            if ("更新未读".equals(type)) {
                                MessageUtils.updateUnread(mConversationId);
                                StringBuffer sError = new StringBuffer();
                                StringBuffer sToken = new StringBuffer();

                                // serviceUtils is created once and shared with sendMessage; each
                                // call sets its flags again, and sendMessage turns output logging
                                // off while this path turns it on.
                                if (serviceUtils == null)
                                    serviceUtils = new WebServiceUtils();
                                serviceUtils.setIsDebug(true);
                                serviceUtils.setIsDotNet(true);
                                serviceUtils.setOutLog(true);

                                Map<String, String> map = new HashMap<String, String>();
                                map.put("id", huihuabianhao);
                                map.put("userid", ClientKernel.getKernel().getUserNum());
                                map.put("userName", ClientKernel.getKernel().getUserName());
                                map.put("sToken", PublicTools.WSERVICETOKEN);
                                map.put("sErrMsg", "sErrMsg");

                                // If the account parameters cannot be loaded, null is returned.
                                if (!AccountTools.getInstance().loadParams(ChatActivity.this)) {
                                    return soapResult;
                                }
                                Params own = AccountTools.getInstance().getOwnParams();
                                SoapObject object = serviceUtils.GetObject(own.getWebServiceFinalURL(),
                                        own.getWebServiceNSURL(), "RenWuZhiLing", map);
                                // Each SOAP property is copied to a string in order; a null or
                                // empty response leaves soapResult null.
                                if (object != null && object.getPropertyCount() > 0) {
                                    soapResult = new String[object.getPropertyCount()];
                                    for (int i = 0; i < object.getPropertyCount(); i++) {
                                        soapResult[i] = object.getProperty(i).toString();
                                    }
                                }
                            } else if ("签收".equals(type)) {
                                // "签收" signs one message identified by liushuihao through
                                // QianShouMess, and its result is interpreted in onFinish.
                                methodName = "QianShouMess";
                                StringBuffer sError = new StringBuffer();
                                StringBuffer sToken = new StringBuffer();

                                if (serviceUtils == null)
                                    serviceUtils = new WebServiceUtils();
                                serviceUtils.setIsDebug(true);
                                serviceUtils.setIsDotNet(true);
                                serviceUtils.setOutLog(true);

                                Map<String, String> map = new HashMap<String, String>();
                                map.put("liushuihao", huihuabianhao);
                                map.put("userid", ClientKernel.getKernel().getUserNum());
                                map.put("userName", ClientKernel.getKernel().getUserName());
                                map.put("sToken", PublicTools.WSERVICETOKEN);
                                map.put("sErrMsg", "sErrMsg");

                                if (!AccountTools.getInstance().loadParams(ChatActivity.this)) {
                                    PublicTools.displayToast(ChatActivity.this, "params.json参数获取失败！");
                                    return soapResult;
                                }
                                Params own = AccountTools.getInstance().getOwnParams();
                                SoapObject object = serviceUtils.GetObject(own.getWebServiceFinalURL(),
                                        own.getWebServiceNSURL(), methodName, map);
                                if (object != null && object.getPropertyCount() > 0) {
                                    soapResult = new String[object.getPropertyCount()];
                                    for (int i = 0; i < object.getPropertyCount(); i++) {
                                        soapResult[i] = object.getProperty(i).toString();
                                    }
                                }
                            }
                            return soapResult;
                        }

                        @Override
                        protected void onError(String errorMsg) {
                        }

                        @Override
                        protected void onFinish(String[] soapResult) {
                            if ("签收".equals(type)) {
                                // A null result covers both a failed parameter load and an empty
                                // response, and both get the same connection-timeout toast.
                                if (soapResult == null) {
                                    PublicTools.displayToast(ChatActivity.this, "连接超时,后台登录失败,请重新登录.");
                                } else {
                                    // Where the error sits depends on the result length: with 2
                                    // items it is item 1, with 3 items item 1 is skipped and item
                                    // 2 is used, and any other length leaves it empty. For example
                                    // ["1","x","msg"] shows "msg".
                                    int index = 0;
                                    String result = soapResult[index++];
                                    String error = "";
                                    if (soapResult.length == 2) {
                                        error = soapResult[index++];
                                    } else if (soapResult.length == 3) {
                                        index++;
                                        error = soapResult[index++];
                                    }

                                    // "0" means signed: the local row is updated, and the view
                                    // passed in, which must be a TextView, is relabelled and made
                                    // unclickable so it cannot be signed twice.
                                    if ("0".equals(result)) {
                                        MessageUtils.updateUnsigned(huihuabianhao);
                                        PublicTools.displayToast(ChatActivity.this, "签收成功");

                                        TextView tv = (TextView) view;
                                        tv.setText("已签收");
                                        tv.setBackgroundColor(getResources().getColor(R.color.event_detail_line));
                                        tv.setClickable(false);
                                    } else {
                                        if (TextUtils.isEmpty(error)) {
                                            PublicTools.displayToast(ChatActivity.this, "连接失败,可能为网络问题,请重试.");
                                        } else {
                                            PublicTools.displayToast(ChatActivity.this, error);
                                        }
                                    }
                                }
                            }
                        }
                    }.execute();
                }
            }, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any recording in progress when the screen is paused; mRecord stays null until
        // voice mode has been entered.
        if(mRecord != null) {
            mRecord.setRecordFlag(false);
            mRecord.stop();
        }
    }

    private void initView() {
        // ButterKnife.bind must follow setContentView because it looks the views up in the newly
        // set layout.
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.comm_title_tv)).setText(mToUserName);

        // The adapter starts with no data; onLoadFinished supplies the rows.
        chatAdapter = new ChatAdapter(this, null, mChatList);
        mChatList.setAdapter(chatAdapter);
        // Only pull-down refresh is enabled; it drives onRefresh, which prepends older history.
        mChatList.setPullLoadEnable(false);
        mChatList.setPullRefreshEnable(true);
        mChatList.setXListViewListener(this);
        // Pauses image loading while the list flings fast and resumes it once the fling slows
        // down.
        mChatList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i){
                    case SCROLL_STATE_IDLE:
                        isFling = false;
                        stopFlag = false;
                        resumeFlag = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        break;
                    case SCROLL_STATE_FLING:
                        isFling = true;
                        break;
                    default:
                        break;
                }
            }

            /**
             * 快速滚动时暂停加载图片
             */
            private boolean resumeFlag;
            // stopFlag and resumeFlag let pause and resume fire at most once each per fling; both
            // are reset when scrolling goes idle.
            private boolean stopFlag;
            private int previousFirstVisibleItem = 0;
            private long previousEventTime = 0;
            private double speed = 0;
            private boolean isFling;

            @Override
            public void onScroll(
                    AbsListView absListView,
                    int i,
                    int i1,
                    int i2) {
                // Speed is measured only when the first visible item changes, as items per second:
                // 1000 divided by the milliseconds since the last change. At 50 ms per item that
                // gives 20, above 15, so loading pauses; at 100 ms it gives 10, so loading
                // resumes.
                if (previousFirstVisibleItem != i) {
                    long currTime = System.currentTimeMillis();
                    long timeToScrollOneElement = currTime - previousEventTime;
                    speed = ((double) 1 / timeToScrollOneElement) * 1000;

                    previousFirstVisibleItem = i;
                    previousEventTime = currTime;

                    if (!stopFlag && isFling && speed > 15) {
                        stopFlag = true;
                        HtmlUtils.getInstance().setResume(false);
                        ImageLoader.getInstance().pause();
                    } else if (!resumeFlag && isFling && speed <= 15) {
                        resumeFlag = true;
                        HtmlUtils.getInstance().setResume(true);
                        ImageLoader.getInstance().resume();
                    }
                }
            }
        });

        // The send button and the switch button share the slot beside the input: empty text shows
        // the switch button, and any text shows send.
        mContentET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (arg0 == null || arg0.toString().equals("")) {
                    mSendBn.setVisibility(View.GONE);
                    mSwitch2EditIB.setVisibility(View.VISIBLE);
                } else {
                    mSendBn.setVisibility(View.VISIBLE);
                    mSwitch2EditIB.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (arg0 == null || arg0.equals("")) {
                    mSendBn.setVisibility(View.GONE);
                    mSwitch2EditIB.setVisibility(View.VISIBLE);
                } else {
                    mSendBn.setVisibility(View.VISIBLE);
                    mSwitch2EditIB.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Loader id 1 starts the query built in onCreateLoader for mToUserId; results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(1, null, this);

        // 判断软键盘弹出的高度阈值
        mKeyLayoutHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
    }

    /**
     * Handles every click bound through ButterKnife and dispatches on the view id.
     */
    @SuppressWarnings("deprecation")
    @OnClick({
            R.id.title_back_btn,
            R.id.content_et,
            R.id.send,
            R.id.switch_2_edit,
            R.id.bn_photo,
            R.id.bn_reocrd,
            R.id.file,
            R.id.bnsounds,
            R.id.bn_video
    })
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.title_back_btn:
                // Playback is stopped before finishing so audio does not continue after the screen
                // closes.
                chatAdapter.stopAudioPlay();
                finish();
                break;

            case R.id.content_et:
                // Tapping the input hides the extra panel and opens the keyboard, so the two do
                // not show together.
                mLlBottom1.setVisibility(View.GONE);
                switchSoftInput(true);
                break;

            case R.id.send:
                // sendMessage reads the text from mContentET itself and clears the input only
                // after a successful upload.
                sendMessage("文本");
                break;

            case R.id.switch_2_edit:
                // In text mode with the panel hidden, the keyboard closes and the panel opens. In
                // voice mode, with the input hidden, the input, keyboard and panel icon come back.
                // Outside the first case the panel always ends hidden.
                if (mLlBottom1.getVisibility() == View.GONE && mContentET.getVisibility() == View.VISIBLE) {
                    switchSoftInput(false);
                    mLlBottom1.setVisibility(View.VISIBLE);
                } else {
                    if (mContentET.getVisibility() != View.VISIBLE) {
                        mContentET.setVisibility(View.VISIBLE);
                        mContentET.requestFocus();
                        switchSoftInput(true);
                        mSwitch2EditIB.setImageResource(R.drawable.chat_more);
                        mRecordTV.setVisibility(View.GONE);
                    }
                    mLlBottom1.setVisibility(View.GONE);
                }
                break;

            case R.id.bn_photo:
                PublicTools.showSingleChoiceDialog(
                        ChatActivity.this, new String[]{"拍照", "从相册选择"}, "发送图片",
                        new PublicTools.OnItemClick() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // getPhoto runs before either choice so the file name and target
                                // folders exist for onActivityResult; the album path also writes
                                // its copy under that name.
                                getPhoto();

                                switch (position) {
                                    case 0:
                                        // The camera is told to write into the temp folder under
                                        // the new name, and onActivityResult reads the file back
                                        // from there.
                                        Uri tempUri = Uri.fromFile(new File(ImagesPath_tmp, m_sImageName));
                                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                                        mIntent.putExtra("android.intent.extra.videoQuality", 1);
                                        startActivityForResult(mIntent, PHOTO_WITH_CAMERA);
                                        break;

                                    case 1:
                                        Intent mIntent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(mIntent1, PHOTO_WITH_ALBUM);
                                        break;
                                }

                            }
                        });
                break;

            case R.id.bn_reocrd:
                // Entering voice mode hides the keyboard, input, send button and panel, then shows
                // the hold-to-talk label. It builds a new MediaManager that reports levels to
                // updateLevel; the touch listener is attached afterwards because it uses mRecord.
                chatAdapter.stopAudioPlay();
                switchSoftInput(false);
                mContentET.setVisibility(View.GONE);
                mSendBn.setVisibility(View.GONE);
                mLlBottom1.setVisibility(View.GONE);
                mSwitch2EditIB.setImageResource(R.drawable.chat_switch_2_edit);
                mSwitch2EditIB.setVisibility(View.VISIBLE);
                mRecordTV.setVisibility(View.VISIBLE);
                mRecord = new MediaManager(ChatActivity.this);
                mRecord.setAudioObserver(ChatActivity.this);
                addOnTouchEvent();
                break;

            case R.id.file://选择本地文件
                // Any MIME type may be picked; extension and size are checked in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, CHOOSE_FILES);
                break;

            case R.id.bnsounds://打电话
                // Audio and video calls start the same activity with the recipient's call number;
                // SourceType 1 here and 2 for video tells them apart.
                Intent intentCall = new Intent(CALL_ACTION, CALL_URI);
                intentCall.putExtra("SourceWorkItem", "w020300");
                intentCall.putExtra("SourceType", 1);
                intentCall.putExtra("CallNum", mToCallNum);
                startActivity(intentCall);
                break;

            case R.id.bn_video://视频
                Intent intentCall2 = new Intent(CALL_ACTION, CALL_URI);
                intentCall2.putExtra("SourceWorkItem", "w020300");
                intentCall2.putExtra("SourceType", 2);
                intentCall2.putExtra("CallNum", mToCallNum);
                startActivity(intentCall2);
                break;

            default:
                break;
        }
    }

    private void getPhoto() {// 照片
        // The name carries the time to the second, so two captures within the same second reuse
        // one file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        String sDate = formatter.format(curDate);
        m_sImageName = String.format("%s_%s%s", "通讯", sDate, ".jpg");
        ImagesPath = String.format("%s/", IMG_PATH);

        File out_temp = new File(ImagesPath_tmp);
        if (!out_temp.exists())
            out_temp.mkdirs();

        File out = new File(ImagesPath);
        if (!out.exists())
            out.mkdirs();

        // This full path is what getSubmitStr later uploads and the success handler stores as the
        // local path.
        m_sFullFileImageName = String.format("%s%s", ImagesPath, m_sImageName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results other than RESULT_OK get no handling at all, including the super call.
        if (resultCode == RESULT_OK) {
            Bitmap bmp = null;
            switch (requestCode) {
                // Bitmap sources are tried in order: the temp file when no intent data returns,
                // the file at the returned Uri path, the small "data" bitmap in the extras, and
                // finally the temp file again. Every file read is scaled to the service image
                // size.
                case PHOTO_WITH_CAMERA:// 来自相机的图片
                    try {
                        Uri uriphoto = null;
                        if (data == null) {
                            bmp = PublicTools.getBitmapFromFile(
                                    new File(ImagesPath_tmp + m_sImageName),
                                    StaticValue.getServiceImageWidth(),
                                    StaticValue.getServiceImageHeight());
                        } else {
                            uriphoto = data.getData();
                            if (uriphoto != null) {
                                bmp = PublicTools.getBitmapFromFile(
                                        new File(uriphoto.getPath()),
                                        StaticValue.getServiceImageWidth(),
                                        StaticValue.getServiceImageHeight());
                            } else {
                                Bundle extras = data.getExtras();
                                if (extras != null) {
                                    Bitmap ptot_bm = (Bitmap) extras.get("data");
                                    bmp = ptot_bm;
                                }
                            }
                        }
                        if (bmp == null) {
                            bmp = PublicTools.getBitmapFromFile(
                                    new File(ImagesPath_tmp + m_sImageName),
                                    StaticValue.getServiceImageWidth(),
                                    StaticValue.getServiceImageHeight());
                        }

                        if (bmp == null) {
                            PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                            return;
                        }
                        // The chosen bitmap is re-encoded as JPEG at quality 80 into ImagesPath
                        // under m_sImageName, which is m_sFullFileImageName, and only a file that
                        // exists afterwards is sent.
                        FileOutputStream outputStream = null;
                        try {
                            String sPath = ImagesPath;
                            File out = new File(sPath, m_sImageName);
                            outputStream = new FileOutputStream(out);
                        } catch (FileNotFoundException e) {
                            outputStream = null;
                        }

                        if (outputStream != null
                                && bmp.compress(Bitmap.CompressFormat.JPEG, 80,
                                outputStream)) {
                            if (!SysUtils.FileExists(m_sFullFileImageName)) {
                                return;
                            }
                            File f = new File(m_sFullFileImageName);
                            if (f.exists()) {
                                sendMessage("图片");
                            }
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        LogUtil.d(getClass().getSimpleName(), e.toString());
                        PublicTools.displayToast(this, "拍照失败！请重试");
                    }

                    break;
                case PHOTO_WITH_ALBUM:// 来自相册的图片

                    // The DATA column of the picked media row gives its file path; any failure
                    // leaves the name empty, which handleImportPhoto reports with a toast.
                    if (data == null)
                        return;
                    String photofilename = "";
                    try {
                        Uri photouri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor actualimagecursor = managedQuery(photouri, proj, null, null, null);
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        photofilename = actualimagecursor.getString(actual_image_column_index);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handleImportPhoto(photofilename);
                    break;
                case CHOOSE_FILES://打开本地文件
                    // Reset first so that a failed pick cannot resend the previous file.
                    chooseFile_Path = "";
                    if (data != null) {
                        try {
                            Uri uri = data.getData();

                            chooseFile_Path = getFilePathByUri(ChatActivity.this, uri);
                        } catch (Exception e) {
                            LogUtil.d("聊天窗口发送文件", e.toString());
                        }
                    }

                    // Checks run in order: empty path, extension not allowed, size over the limit,
                    // then missing file; only a file passing all of them is sent.
                    File f1 = new File(chooseFile_Path == null ? "" : chooseFile_Path);
                    if (TextUtils.isEmpty(chooseFile_Path)) {
                        PublicTools.displayToast(ChatActivity.this, "读取文件失败！请重试");
                    } else if (f1.exists()) {
                        if (!isAllowFile(f1)) {
                            PublicTools.displayToast(ChatActivity.this, "文件格式错误！请重新选择");
                            return;
                        }

                        // getFileSize with mode 3 is compared with 5, and the toast states the
                        // limit as 5M.
                        if (FileUtil.getFileSize(f1, 3) > 5) {
                            PublicTools.displayToast(ChatActivity.this, "文件过大，请选择小于5M的文件！");
                            return;
                        }
                        sendMessage("文件");
                    } else {
                        PublicTools.displayToast(ChatActivity.this, "读取文件失败！请重试");
                    }
                    break;
                default:
                    break;
            }

            // The decoded camera bitmap is freed once it has been handled.
            if (bmp != null)
                bmp.recycle();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 判断是否为允许的文件类型
     */
    private boolean isAllowFile(File file) {
        // Matches the extension including its dot, case-insensitively: "Report.PDF" gives ".pdf",
        // which must equal an entry of ConstantValue.ALLOW_FILETYPE. A name without a dot is
        // rejected.
        boolean isAllow = false;
        String fName = file.getName();
        // 获取文件名称
        int dotIndex = fName.lastIndexOf(".");// 获取后缀名前的分隔符"."在fileName中的位置。

        if (dotIndex < 0) {
            return isAllow;
        }

        String end = fName.substring(dotIndex, fName.length()).toLowerCase();
        // 获取文件的后缀名
        if (end == "")
            return isAllow;

        String[] type = ConstantValue.ALLOW_FILETYPE;
        for (int i = 0; i < type.length; i++) {
            if (end.equals(type[i])) {
                isAllow = true;
                break;
            }
        }
        return isAllow;
    }

    public static String getFilePathByUri(Context context, Uri uri) {
        String filename = null;
        if (uri.getScheme().toString().compareTo("content") == 0) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);// 根据Uri从数据库中找
            if (cursor.moveToFirst()) {
                filename = cursor.getString(0);// 获取路径
            }
        } else if (uri.getScheme().toString().compareTo("file") == 0) {// 根据Uri找到文件名
            uri.toString();
            filename = uri.toString();
            filename = filename.replace("file://", "");
        }

        return Uri.decode(filename);
    }

    /**
     * Loads the picked image scaled to the service size, makes a mutable ARGB_8888 copy, writes it
     * as JPEG 80 to m_sFullFileImageName and sends it; decode errors are shown as toasts.
     */
    private void handleImportPhoto(String photofilename) {
        if (TextUtils.isEmpty(photofilename)) {
            PublicTools.displayLongToast("照片导入有误，请重新导入！");
            return;
        }

        Bitmap bmp = null;
        try {
            bmp = PicUtils.getBitmapFromFile(new File(photofilename), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            PublicTools.displayLongToast("照片导入有误，请重新导入！");
            return;
        }

        if (bmp == null) {
            PublicTools.displayLongToast("装载照片文件出错，请检查照片格式是否正确！");
        } else {
            if (bmp == null) {
                PublicTools.displayLongToast("照片格式错误");
                PublicTools.freebmp(bmp);
                return;
            }

            FileOutputStream outputStream = null;
            try {
                // Rebuilt from the ImagesPath and m_sImageName that getPhoto set when the dialog
                // item was chosen.
                m_sFullFileImageName = String.format("%s%s", ImagesPath,
                        m_sImageName);
                File out = new File(m_sFullFileImageName);
                if (!out.getParentFile().exists()) {
                    out.getParentFile().mkdirs();
                }
                outputStream = new FileOutputStream(out);
            } catch (Exception e) {
                PublicTools.freebmp(bmp);
            }
            if (outputStream != null) {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date();
                String sDate = formatter.format(curDate);
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 80,
                        outputStream)) {
                    File f = new File(m_sFullFileImageName);
                    if (f.exists()) {
                        sendMessage("图片");
                    }
                }
            }
            // Frees the bitmap whether or not the write and send succeeded.
            PublicTools.freebmp(bmp);
        }
    }

    /**
     * The JSON payload is built synchronously before the upload starts, so image, voice or file
     * bytes are read from disk at call time.
     */
    private void sendMessage(final String messageType) {
        final String submitStr = getSubmitStr(messageType);

        if (mUploadDatasUtils == null) {
            mUploadDatasUtils = new UploadDatasUtils(this);
        }

        mUploadDatasUtils.commonUpload(this, new UploadDatasUtils.SubmitCallback() {
            @Override
            public void resultCallBack(final CProgressDialog dialog) {
                // Response properties by position: 0 is the success flag, where "0" means sent; 1
                // holds the send time and message ids; 3 is the uploaded file URL; 4 is the error
                // text.
                new CommonAsyncTask<String, Integer, String[]>(ChatActivity.this, true) {
                    @Override
                    protected String[] internalRun(String... args) throws Exception {
                        StringBuffer sError = new StringBuffer();
                        StringBuffer sToken = new StringBuffer();

                        if (serviceUtils == null)
                            serviceUtils = new WebServiceUtils();
                        serviceUtils.setIsDebug(true);
                        serviceUtils.setIsDotNet(true);
                        serviceUtils.setOutLog(false);

                        Map<String, String> map = new HashMap<String, String>();
                        // args[0] is the submitStr passed to execute.
                        map.put("json", args[0]);
                        map.put("sToken", PublicTools.WSERVICETOKEN);
                        map.put("sErrMsg", "sErrMsg");
                        map.put("conversationids", "conversationids");
                        map.put("messageid", "messageid");
                        map.put("url", "url");

                        // Unlike refreshYiDu, loadParams is not called on this path, so the
                        // account parameters must already be loaded.
                        Params own = AccountTools.getInstance().getOwnParams();
                        SoapObject object = serviceUtils.GetObject(own.getWebServiceFinalURL(),
                                own.getWebServiceNSURL(), "UploadMess", map);
                        String[] soapResult = null;
                        if (object != null && object.getPropertyCount() > 0) {
                            soapResult = new String[object.getPropertyCount()];
                            for (int i = 0; i < object.getPropertyCount(); i++) {
                                soapResult[i] = object.getProperty(i).toString();
                            }
                        }

                        return soapResult;
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        PublicTools.displayToast(ChatActivity.this, errorMsg);

                        // The progress dialog is dismissed on every exit path of the upload.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    protected void onFinish(String[] soapResult) {
                        if (soapResult == null) {
                            PublicTools.displayToast(ChatActivity.this, "连接失败，可能为网络原因，请稍后再试!");
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            int index = 0;
                            String success = soapResult[index++];

                            String errorMsg = soapResult[4];
                            if ("0".equals(success)) {//发送成功后将数据插入本地消息表
                                index = 3;
                                String url = soapResult[index++];
                                // Item 1 has the form "time;id=conv,id=conv": the part before ";"
                                // becomes each row's send time, and each "id=conv" pair yields one
                                // local row. For example "T;m1=c1,m2=c2" inserts two messages, m1
                                // in c1 and m2 in c2.
                                String[] msgIDs = soapResult[1].split(";");
                                String[] msgID_conversationIDs = msgIDs[1].split(",");

                                for (int i = 0; i < msgID_conversationIDs.length; i++) {
                                    String[] arr = msgID_conversationIDs[i].split("=");
                                    String msgID = arr[0];
                                    String conversationID = arr[1];

                                    try {
                                        MessageModel msgModel = new MessageModel();
                                        // Stored as an outgoing message of type "3", the same type
                                        // sent in the JSON, with the current user as sender.
                                        msgModel.setState("0");
                                        msgModel.setSendertime(msgIDs[0]);
                                        msgModel.setSenderorgid(ClientKernel.getKernel().getUserOrgID());
                                        msgModel.setSendername(ClientKernel.getKernel().getUserName());
                                        msgModel.setSenderid(ClientKernel.getKernel().getUserNum());
                                        msgModel.setConversationid(conversationID);
                                        msgModel.setMessagetype("3");
                                        msgModel.setMessageid(msgID);
                                        msgModel.setTitle("");
                                        msgModel.setReceiverid(mToUserId);
                                        msgModel.setReceivername(mToUserName);

                                        // contenttype follows the message kind: 1 text (trimmed
                                        // input), 2 image (local path and name), 3 voice, 4 file
                                        // (chosen path and name). Non-text rows keep the server
                                        // URL as content.
                                        if ("文本".equals(messageType)) {
                                            msgModel.setContent(mContentET.getText().toString().trim());
                                            msgModel.setContenttype("1");
                                            msgModel.setLocalpath("");
                                        } else if ("图片".equals(messageType)) {
                                            msgModel.setContent(url);
                                            msgModel.setContenttype("2");
                                            msgModel.setLocalpath(m_sFullFileImageName);
                                            msgModel.setFilename(m_sImageName);
                                        } else if ("语音".equals(messageType)) {
                                            msgModel.setContent(url);
                                            msgModel.setContenttype("3");
                                            msgModel.setLocalpath("");
                                            // After a voice row is built the AMR path is
                                            // refreshed; the stored voice row keeps no local path.
                                            AudioFileFunc.updateAMRFilePath();
                                        } else if ("文件".equals(messageType)) {
                                            msgModel.setContent(url);
                                            msgModel.setContenttype("4");
                                            msgModel.setLocalpath(chooseFile_Path);
                                            msgModel.setFilename(new File(chooseFile_Path).getName());
                                        }

                                        // An insert failure shows the exception, closes the dialog
                                        // and stops the loop; rows inserted earlier remain.
                                        MessageRepository.insertLocalMessage(msgModel);
                                    } catch (Exception e) {
                                        PublicTools.displayToast(ChatActivity.this, e.toString());
                                        e.printStackTrace();
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        return;
                                    }
                                }
                                // The input is cleared only after every row has been stored.
                                mContentET.setText("");
                                PublicTools.displayToast(ChatActivity.this, "发送成功!");
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else {
                                PublicTools.displayToast(ChatActivity.this, errorMsg);

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                }.execute(submitStr);
            }
        }, true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns the repository's loader for this recipient's conversation.
        CursorLoader loader = MessageRepository
                .getConversationDetails(this, mToUserId);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Uses the first row's conversationid to report the conversation as read without a dialog,
        // then returns the cursor to before the first row, where it was before this check.
        if (cursor != null && cursor.getCount() > 0) {
            // 将该会话更新为已读
            if (cursor.moveToFirst()) {
                String conversationID = cursor.getString(cursor
                        .getColumnIndex("conversationid"));
                refreshYiDu(conversationID, "更新未读", true, null);
                cursor.moveToPrevious();
            }
        }

        // Replaces the adapter data with the whole cursor on every load.
        chatAdapter.setDatas(MessageUtils.convertCursor2List(cursor));
        chatAdapter.notifyDataSetChanged();
        if (chatAdapter.getDatas().size() > 0) {
            // Selecting position getCount() scrolls to the end of the list, so the newest message
            // is in view.
            mChatList.setSelection(mChatList.getCount());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter data because the cursor behind it is no longer valid.
        chatAdapter.setDatas(null);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a one-element JSON array holding {"att": [...], "mess": {...}}. Attachments carry the
     * Base64 of the file bytes and the file name, with kind 1 for image, 3 for voice and 4 for
     * file; text has none. mess kind is 1 for text with the input as content, and 2, 3 or 4 with
     * empty content. recvList is mToUserId and sender is the current user number.
     */
    private String getSubmitStr(String messageType) {
        JSONArray allJsonArr = null;
        try {
            allJsonArr = new JSONArray();
            JSONArray jsonArr = new JSONArray();
            if (!"文本".equals(messageType)) {
                if ("图片".equals(messageType)) {
                    JSONObject fileJson = new JSONObject();
                    String bmStr = Base64Encoder.encode(FileUtil.getBytes(m_sFullFileImageName));
                    fileJson.put("byte", bmStr);
                    fileJson.put("filename", m_sImageName);
                    fileJson.put("kind", "1");
                    jsonArr.put(fileJson);
                } else if ("语音".equals(messageType)) {
                    JSONObject fileJson = new JSONObject();
                    String bmStr = Base64Encoder.encode(FileUtil.getBytes(AudioFileFunc.getAMRFilePath()));
                    fileJson.put("byte", bmStr);
                    fileJson.put("filename", AudioFileFunc.getAMRFileName());
                    fileJson.put("kind", "3");
                    jsonArr.put(fileJson);
                } else if ("文件".equals(messageType)) {
                    JSONObject fileJson = new JSONObject();
                    String bmStr = Base64Encoder.encode(FileUtil.getBytes(chooseFile_Path));
                    fileJson.put("byte", bmStr);
                    fileJson.put("filename", new File(chooseFile_Path).getName());
                    fileJson.put("kind", "4");
                    jsonArr.put(fileJson);
                }
            }

            JSONObject messJson = new JSONObject();
            if ("文本".equals(messageType)) {
                messJson.put("content", mContentET.getText().toString());
                messJson.put("kind", "1");
            } else if ("图片".equals(messageType)) {
                messJson.put("content", "");
                messJson.put("kind", "2");
            } else if ("语音".equals(messageType)) {
                messJson.put("content", "");
                messJson.put("kind", "3");
            } else if ("文件".equals(messageType)) {
                messJson.put("content", "");
                messJson.put("kind", "4");
            }
            messJson.put("linkMsg", "");
            messJson.put("recvList", mToUserId);
            messJson.put("recvType", "0");
            messJson.put("sender", ClientKernel.getKernel().getUserNum());
            messJson.put("title", "");
            messJson.put("type", "3");

            JSONObject allJson = new JSONObject();
            allJson.put("att", jsonArr);
            allJson.put("mess", messJson);
            allJsonArr.put(allJson);
        } catch (JSONException e) {
            PublicTools.displayToast(ChatActivity.this, e.toString());
            e.printStackTrace();
        }
        return allJsonArr.toString();
    }

    /**
     * A hold-to-talk gesture on mRecordTV: DOWN starts recording and shows the tip, MOVE updates
     * the cancel state and the countdown, and UP stops and then sends or discards. Returning true
     * keeps the rest of the gesture coming to this listener.
     */
    private void addOnTouchEvent() {
        mRecordTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);

                long recordTime = 0;

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsRecordTimeout = false;
                        mStartRecordTime = System.currentTimeMillis();
                        mRecordTV.setText("松开 结束");
                        mRecordStatusTV.setText("手指上滑, 取消发送");
                        mTouchTipRL.setVisibility(View.VISIBLE);

                        // DOWN sets the flag true before changeStatus; UP and the timeout toggle
                        // the current flag before calling changeStatus again.
                        mRecord.setRecordFlag(true);
                        mRecord.changeStatus();

                        break;
                    case MotionEvent.ACTION_UP:
                        // After an automatic stop at the limit the release is ignored, since the
                        // stop and send have already happened.
                        if (mIsRecordTimeout) {
                            return true;
                        }

                        mRecordTV.setText("按住 说话");
                        mTouchTipRL.setVisibility(View.GONE);

                        mRecord.setRecordFlag(!mRecord.isRecordFlag());
                        mRecord.changeStatus();

                        if (!mCancelFlag) {
                            sendMessage("语音");
                        } else {
                            // A cancelled recording is deleted instead of being sent.
                            File amrFile = new File(AudioFileFunc.getAMRFilePath());
                            if (amrFile.exists()) {
                                amrFile.delete();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mIsRecordTimeout) {
                            return true;
                        }

                        // location[1] is the top of the record button on screen, and a finger more
                        // than 400 px above it marks cancel: a top of 1700 with raw y 1250 gives
                        // 450. Moving back down clears the cancel state.
                        if (location[1] - motionEvent.getRawY() > 400) {
                            mCancelFlag = true;
                            mRecordStatusTV.setBackgroundResource(R.drawable.text_view_red);
                            mRecordStatusTV.setText("松开手指, 取消发送");
                            mRecordTV.setText("松开手指, 取消发送");
                            mAudioSound.setVisibility(View.INVISIBLE);
                            mRecordStatusIV.setVisibility(View.INVISIBLE);
                            mRecordStatusCancelIV.setVisibility(View.VISIBLE);
                        } else {
                            mCancelFlag = false;
                            mRecordStatusTV.setBackgroundResource(R.color.transparent);
                            mRecordStatusTV.setText("手指上滑, 取消发送");
                            mRecordTV.setText("松开 结束");
                            mAudioSound.setVisibility(View.VISIBLE);
                            mRecordStatusIV.setVisibility(View.VISIBLE);
                            mRecordStatusCancelIV.setVisibility(View.INVISIBLE);
                        }

                        // The limit is checked only on MOVE events, so a finger held perfectly
                        // still gets no countdown or automatic stop.
                        recordTime = System.currentTimeMillis() - mStartRecordTime;
                        LogUtil.d("welnonor", "recordTime = " + recordTime);

                        // 最多录音 60 秒
                        if (recordTime > 50 * 1000) {
                            // After 50 s the tip counts down in whole seconds: 52,300 ms shows 8.
                            // Any time from 60,000 to 60,999 ms gives 0, which stops recording
                            // once and sends unless cancelled.
                            mRecordStatusTV.setText("还可以说" + (60 - recordTime / 1000) + "秒");
                            LogUtil.d("welnonor1", "recordTime = " + recordTime / 1000);
                            if ((60 - recordTime / 1000) == 0) {
                                if (!mIsRecordTimeout) {
                                    mIsRecordTimeout = true;

                                    mRecordTV.setText("按住 说话");
                                    mTouchTipRL.setVisibility(View.GONE);

                                    mRecord.setRecordFlag(!mRecord.isRecordFlag());
                                    mRecord.changeStatus();

                                    if (!mCancelFlag) {
                                        sendMessage("语音");
                                    }

                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void updateLevel(int level) {
        LogUtil.d("welnonor", "interface : " + level);
        if (level < 1000 && level >= 0) {
            mAudioSound.setImageResource(R.drawable.yuyin1);
        } else if (level < 3000 && level >= 1000) {
            mAudioSound.setImageResource(R.drawable.yuyin2);
        } else if (level < 7000 && level >= 3000) {
            mAudioSound.setImageResource(R.drawable.yuyin3);
        } else if (level < 13000 && level >= 7000) {
            mAudioSound.setImageResource(R.drawable.yuyin4);
        } else if (level < 17000 && level >= 13000) {
            mAudioSound.setImageResource(R.drawable.yuyin5);
        } else if (level < 19000 && level >= 17000) {
            mAudioSound.setImageResource(R.drawable.yuyin6);
        } else {
            mAudioSound.setImageResource(R.drawable.yuyin7);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down loads older messages for the recipient; every callback path calls stopRefresh
        // so the header returns to rest.
        MessageUtils.loadHistoryMessage(mToUserId, new MessageUtils.MessageCallBack() {
            @Override
            public void resultSuccess(List<MessageModel> results) {
                int count = results.size();
                if (count == 0) {
                    PublicTools.displayToast(ChatActivity.this, "无历史数据");
                    mChatList.stopRefresh();
                } else {
                    // Older results go in at the front; selecting position count moves the view to
                    // where the former first message now sits, so 20 loaded rows put it at index
                    // 20.
                    chatAdapter.getDatas().addAll(0, results);
                    chatAdapter.notifyDataSetChanged();
                    mChatList.stopRefresh();
                    mChatList.setSelection(count);
                }
            }

            @Override
            public void resultFail(String failMsg) {
                PublicTools.displayToast(ChatActivity.this, failMsg);
                mChatList.stopRefresh();
            }

            @Override
            public void onError(String exception) {
                PublicTools.displayToast(ChatActivity.this, exception);
                mChatList.stopRefresh();
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Hides the extra panel when a message with arg1 1 arrives; it handles messages on the main
     * thread because it is created with the activity.
     */
    private Handler mBottomLayoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.arg1 == 1) {
                mLlBottom1.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Treats the change as the keyboard opening when the root's bottom edge moves up by more
        // than a third of the screen. On a 1920 px screen the threshold is 640, so a bottom moving
        // from 1920 to 1100 (820) qualifies. A zero bottom on either side is ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > mKeyLayoutHeight) {
            // Posting defers the visibility change until the current layout callback has returned.
            mBottomLayoutHandler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = mBottomLayoutHandler.obtainMessage();
                    msg.arg1 = 1;
                    mBottomLayoutHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Acts only when some view holds focus with a window token; otherwise neither showing nor
     * hiding the keyboard happens.
     */
    private void switchSoftInput(boolean open) {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (!open) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.showSoftInput(mContentET, 0);
            }
        }
    }

}
