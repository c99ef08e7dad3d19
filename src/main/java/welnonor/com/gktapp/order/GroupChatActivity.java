/*
 * Screen for sending one message to a group of recipients passed in the launching intent. The
 * message can be typed text, a photo from camera or album, a file from the system chooser, or a
 * voice clip recorded while the record icon is held down. Every kind ends in sendMessage, which
 * serializes the message with getSubmitStr, uploads it through a SOAP call on a background task,
 * stores one local MessageModel per recipient from the reply and, on success, closes the screen.
 * Fields hold the paths of the current photo, file and recording: the picking step fills them and
 * the upload reads them, so a pick must finish before its send.
 */
package welnonor.com.gktapp.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.lib.ClientKernel;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.lib.WebServiceUtils;
import welnonor.com.gktapp.order.db.MessageRepository;
import welnonor.com.gktapp.order.db.model.MessageModel;
import welnonor.com.gktapp.order.db.model.PeopleModel;
import welnonor.com.gktapp.order.media.AudioFileFunc;
import welnonor.com.gktapp.order.media.MediaManager;
import welnonor.com.gktapp.order.media.MediaRecordFunc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class GroupChatActivity extends BPowerRPCActivity implements MediaRecordFunc.AudioLevelListener {

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to tell
     * file, album and camera results apart.
     */
    private static final int CHOOSE_FILES = 105;
    private static final int PHOTO_WITH_ALBUM = 103;
    private static final int PHOTO_WITH_CAMERA = 104;

    @Bind(R.id.rl_root)
    RelativeLayout mRootViewRL;
    @Bind(R.id.receivers_tv)
    TextView mReceivers;
    @Bind(R.id.content_et)
    EditText mContentET;
    @Bind(R.id.send)
    TextView mSendTV;
    @Bind(R.id.iv_reocrd)
    ImageView mRecordIV;
    @Bind(R.id.rl_touch_tip)
    RelativeLayout mTouchTipRL;
    @Bind(R.id.iv_record_status)
    ImageView mRecordStatusIV;
    @Bind(R.id.iv_record_status_cancel)
    ImageView mRecordStatusCancelIV;
    @Bind(R.id.tv_ontouch_tip)
    TextView mRecordStatusTV;
    @Bind(R.id.iv_audio_sound)
    ImageView mAudioSound;

    /**
     * Recipients in the order received from the intent. That order fixes recvList in getSubmitStr
     * and how the server's message IDs are paired with people in onFinish. The people dialog
     * removes entries from this list in place.
     */
    private ArrayList<PeopleModel> mProupPeople = new ArrayList<>();
    /**
     * Wall-clock time of the last ACTION_DOWN on the record icon; ACTION_MOVE subtracts it to
     * drive the countdown and the 60 s cut-off.
     */
    private long mStartRecordTime;
    /**
     * Set while the finger is dragged more than 400 px above the record icon; when recording ends,
     * it decides between sending the clip and deleting its file.
     */
    private boolean mCancelFlag = false;
    /**
     * Kept so the adapter's delete button can close the dialog when the last recipient is removed.
     */
    private CProgressDialog mPeopleListDialog;

    private UploadDatasUtils mUploadDatasUtils;
    private WebServiceUtils serviceUtils;
    private MediaManager mRecord;
    /**
     * Set once the time limit has stopped and sent the clip, so the later MOVE and UP events of
     * the same press do nothing; reset on the next ACTION_DOWN.
     */
    private boolean mIsRecordTimeout; // 录音是否超时： 60s

    /**
     * Camera output goes to this temporary folder first; the camera result handler re-encodes it
     * into IMG_PATH under the same name.
     */
    private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";
    private final String IMG_PATH = PublicTools.PATH_BPOWER + "dir_img/";
    /**
     * Name of the current photo. getPhoto makes it, and both image result paths, getSubmitStr and
     * generateMsgModel read it; m_sFullFileImageName joins it with ImagesPath.
     */
    private String m_sImageName = "";
    private String ImagesPath = "";
    private String m_sFullFileImageName = "";
    /**
     * Local path of the picked file, set in the CHOOSE_FILES result and read again when the upload
     * string and the local message model are built.
     */
    private String chooseFile_Path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 刷新录音文件路径
        AudioFileFunc.updateAMRFilePath();

        // init runs before initView because initToolBar, reached from initView, reads the
        // recipient list.
        init();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void init() {
        // Reads the recipient list under the key group_chat_data; if there are no extras or no
        // list, the activity is asked to finish.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mProupPeople = bundle.getParcelableArrayList("group_chat_data");
        }

        if (mProupPeople == null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen in the middle of a press clears the record flag and stops the
        // recorder.
        if (mRecord != null) {
            mRecord.setRecordFlag(false);
            mRecord.stop();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_groupchat);
        // Must follow setContentView, because ButterKnife looks up the annotated views in the
        // layout just set and every step below uses those fields.
        ButterKnife.bind(this);

        this.initToolBar();

        // Switches the send button between gray and blue backgrounds as the text becomes empty or
        // not. onTextChanged receives the text after the edit and runs after beforeTextChanged, so
        // its choice is the one that remains.
        mContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s==null || s.equals("")) {
                    mSendTV.setBackgroundResource(R.drawable.textviiew_bg_gray);
                } else {
                    mSendTV.setBackgroundResource(R.drawable.textview_bg_blue);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.toString().equals("")) {
                    mSendTV.setBackgroundResource(R.drawable.textviiew_bg_gray);
                } else {
                    mSendTV.setBackgroundResource(R.drawable.textview_bg_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The activity registers itself as the audio level observer so that updateLevel can change
        // the volume icon while recording.
        mRecord = new MediaManager(this);
        mRecord.setAudioObserver(this);

        this.addOnTouchEvent();
    }

    private void initToolBar() {
        String name = "";
        // Joins recipient names with commas and no trailing comma; for example, A, B and C give
        // "A,B,C", and an empty list leaves the header blank. The people dialog calls this again
        // after each deletion.
        for (int i=0; i<mProupPeople.size(); i++) {
            if (i != mProupPeople.size()-1)
                name += mProupPeople.get(i).getName() + ",";
            else
                name +=mProupPeople.get(i).getName();
        }
        mReceivers.setText(name);
    }

    @OnClick({R.id.title_back_btn, R.id.send, R.id.bn_photo, R.id.file, R.id.receivers_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:   // 返回
                finish();
                break;
            case R.id.send:             // 发送文本
                sendMessage("文本");
                break;
            case R.id.bn_photo:         // 发送图片
                PublicTools.showSingleChoiceDialog(this, new String[]{"拍照", "从相册选择"}, "发送图片", new PublicTools.OnItemClick() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getPhoto runs before either choice so that a fresh file name and the
                        // target folders exist. The camera is told to write to ImagesPath_tmp
                        // under that name, and both result paths later save under the same name.
                        getPhoto();
                        switch (position) {
                            case 0:
                                Uri uri = Uri.fromFile(new File(ImagesPath_tmp, m_sImageName));
                                Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                GroupChatActivity.this.startActivityForResult(mIntent, PHOTO_WITH_CAMERA);
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                GroupChatActivity.this.startActivityForResult(intent, PHOTO_WITH_ALBUM);
                                break;
                        }
                    }
                });
                break;
            case R.id.file:             // 发送文件
                // Opens the system chooser for any openable document; its result comes back under
                // CHOOSE_FILES.
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.setType("*/*");
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(fileIntent, CHOOSE_FILES);
                break;
            case R.id.receivers_tv:     //群聊人员管理
                // Builds the name list in the same order as mProupPeople, so one row position
                // indexes both lists; the adapter's delete button relies on that.
                ArrayList<String> peopleNames = new ArrayList<>();
                for (int i=0; i<mProupPeople.size(); i++) {
                    peopleNames.add(mProupPeople.get(i).getName());
                }

                // The item callback is empty, so tapping a name only closes the dialog; removal
                // happens through each row's delete button.
                mPeopleListDialog = this.showSingleChoiceDialog(this, peopleNames, "接收人", new PublicTools.OnItemClick() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                }, R.layout.adapter_groupchat_people);
                break;
        }
    }

    /**
     * 得到图片路径
     */
    private void getPhoto() {
        // Names the photo 通讯_ followed by a yyyyMMddHHmmss stamp and .jpg, then creates the
        // temporary and save folders if they are absent, before the camera or any write uses them.
        String sDate = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
        m_sImageName = String.format("%s_%s%s", "通讯", sDate, ".jpg");
        ImagesPath = String.format("%s/", IMG_PATH);

        File out_temp = new File(ImagesPath_tmp);
        if (!out_temp.exists()) {
            out_temp.mkdirs();
        }

        File out_save = new File(ImagesPath);
        if (!out_save.exists()) {
            out_save.mkdirs();
        }

        // m_sFullFileImageName is the final saved image path, which getSubmitStr reads and
        // encodes.
        m_sFullFileImageName = String.format("%s%s", ImagesPath, m_sImageName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled camera or picker leaves every field as
        // it was.
        if (resultCode == RESULT_OK)
        {
            Bitmap bmp = null;
            switch (requestCode)
            {
                case PHOTO_WITH_ALBUM://直接从相册获取
                    if (data == null)
                        return;
                    String photofilename = "";
                    try
                    {
                        // Resolves the picked image URI to a file path through the DATA column.
                        // Any failure leaves the name empty, and handleImportPhoto reports that as
                        // an import error.
                        Uri uri = data.getData();
                        String[] datas = {MediaStore.Images.Media.DATA};
                        Cursor cursor = this.managedQuery(uri, datas, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        photofilename = cursor.getString(column_index);
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    handleImportPhoto(photofilename);
                    break;
                case PHOTO_WITH_CAMERA://拍照
                    bmp = null;

                    try
                    {
                        // Tries sources in turn: the temporary file the camera was told to write
                        // if no intent comes back, otherwise the path of a returned URI, otherwise
                        // a bitmap under the "data" extra. A result that is still null falls back
                        // to the temporary file once more.
                        if (data == null)
                        {
                            bmp = PublicTools.getBitmapFromFile(new File(ImagesPath_tmp + m_sImageName), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
                        } else
                        {
                            Uri uriphoto = data.getData();
                            if (uriphoto != null)
                            {
                                bmp = PublicTools.getBitmapFromFile(new File(uriphoto.getPath()), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
                            } else
                            {
                                Bundle extras = data.getExtras();
                                if (extras != null)
                                {
                                    bmp = (Bitmap) extras.get("data");
                                }
                            }
                        }
                        if (bmp == null)
                        {
                            bmp = PublicTools.getBitmapFromFile(new File(ImagesPath_tmp + m_sImageName), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
                        }

                        if (bmp == null)
                        {
                            PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                            return;
                        }
                        FileOutputStream outputStream = null;
                        try
                        {
                            // Re-encodes the picture as JPEG at quality 80 into ImagesPath under
                            // the same name, which is m_sFullFileImageName. It sends only if that
                            // file exists afterwards; if the output cannot be opened, the stream
                            // stays null and the result is dropped with no message.
                            String sPath = ImagesPath;

                            File out = new File(sPath, m_sImageName);
                            outputStream = new FileOutputStream(out);
                        } catch (FileNotFoundException ex)
                        {

                        }
                        if (outputStream != null && bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
                                && SysUtils.FileExists(m_sFullFileImageName))
                        {
                            File out = new File(m_sFullFileImageName);
                            if (out.exists())
                            {
                                this.sendMessage("图片");
                            }
                        } else
                        {
                            return;
                        }

                    } catch (Exception ex)
                    {
                        LogUtil.d(this.getClass().getSimpleName(), ex.toString());
                        PublicTools.displayToast(this, "拍照失败！请重试");
                    }
                    break;
                case CHOOSE_FILES: // 发送文件
                    // Cleared first so that a failed resolution cannot reuse the previous pick's
                    // path.
                    chooseFile_Path = "";
                    if (data != null) {
                        try {
                            Uri uri = data.getData();
                            chooseFile_Path = GroupChatActivity.getFilePathByUri(this, uri);
                        } catch (Exception ex) {
                            LogUtil.d("聊天窗口发送文件", ex.toString());
                        }
                    }
                    // Checks run in order: the path resolves, the file exists, the extension is
                    // allowed, then the size. The first two break out of the switch; the last two
                    // return at once.
                    if (TextUtils.isEmpty(chooseFile_Path)) {
                        PublicTools.displayToast(this, "读取文件失败！请重试");
                        break;
                    }
                    File f1 = new File(chooseFile_Path);
                    if (!f1.exists()) {
                        PublicTools.displayToast(this, "读取文件失败！请重试");
                        break;
                    }
                    if (!isAllowFile(f1)) {
                        PublicTools.displayToast(this, "文件格式错误！请重新选择");
                        return;
                    }
                    // Rejects the file when FileUtil.getFileSize(f1, 3) exceeds 5; the toast words
                    // this limit as 5M.
                    if (FileUtil.getFileSize(f1, 3) > 5) {
                        PublicTools.displayToast(this, "文件过大，请选择小于5M的文件！");
                        return;
                    }
                    this.sendMessage("文件");
                    break;
                default:
                    break;
            }
            //释放图片
            if (bmp != null)
                bmp.recycle();

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 判断文件类型是否是允许的上传类型
     *
     * @param file
     * @return
     */
    private boolean isAllowFile(File file) {
        // Takes the extension from the last dot, including the dot and lower-cased; for example,
        // Report.PDF gives .pdf. It accepts only an exact match with an entry of
        // ConstantValue.ALLOW_FILETYPE, and a name with no dot is refused.
        String fName = file.getName();
        boolean isAllow = false;
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return isAllow;
        } else {
            String end = fName.substring(dotIndex, fName.length()).toLowerCase();
            if (end != "") {
                String[] type = ConstantValue.ALLOW_FILETYPE;
                for (int i = 0; i < type.length; i++) {
                    if (end.equals(type[i])) {
                        isAllow = true;
                        break;
                    }
                }
                return isAllow;
            }
        }
        return isAllow;
    }

    /**
     * 根据Uri获取文件路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        String filename = null;
        if (uri.getScheme().toString().compareTo("content") == 0) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);  //Instead of "MediaStore.Images.Media.DATA" can be used "_data"
            if (cursor.moveToFirst()) {
                filename = cursor.getString(0);
            }
        } else if (uri.getScheme().toString().compareTo("file") == 0) {
            String uristr = uri.toString();
            filename = uri.toString().replace("file://", ""); // 替换uri字符串内容，最终结果为文件全路径
        }
        return Uri.decode(filename);
    }

    private void handleImportPhoto(String data)
    {
        // Expects getPhoto to have set ImagesPath and m_sImageName, because the imported picture
        // is written under those names before it is sent.
        if (TextUtils.isEmpty(data))
        {
            PublicTools.displayLongToast("照片导入有误，请重新导入！");
            return;
        }
        Bitmap bmp = null;
        try
        {
            File photofile = null;
            photofile = new File(data);
            // Loads a copy scaled to the service image size, then copies it as a mutable ARGB_8888
            // bitmap; a null load throws at the copy and lands in the catch.
            bmp = PicUtils.getBitmapFromFile(photofile, StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight());
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception ex)
        {
            PublicTools.displayLongToast("照片导入有误，请重新导入！");
            return;
        }

        if (bmp == null)
        {
            PublicTools.displayLongToast("装载照片文件出错，请检查照片格式是否正确！");
        } else
        {
            if (bmp == null)
            {
                PublicTools.displayLongToast("照片格式错误");
                PublicTools.freebmp(bmp);
                return;
            } else
            {
                FileOutputStream outputStream = null;
                try
                {
                    // Rebuilds the target path from the fields getPhoto set and creates its parent
                    // folder if needed. It then writes the picture as JPEG at quality 80 and sends
                    // it only if the file is present afterwards.
                    m_sFullFileImageName = String.format("%s%s", ImagesPath, m_sImageName);
                    File out = new File(m_sFullFileImageName);
                    if (!out.getParentFile().exists())
                    {
                        out.getParentFile().mkdirs();
                    }

                    outputStream = new FileOutputStream(out);
                } catch (Exception ex)
                {
                    PublicTools.freebmp(bmp);
                }
                if (outputStream != null)
                {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = formatter.format(new Date());
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream))
                    {
                        File out = new File(m_sFullFileImageName);
                        if (out.exists())
                        {
                            this.sendMessage("图片");
                        }
                    }
                }
                // 释放图片
                PublicTools.freebmp(bmp);
            }
        }
    }

    /**
     * 发送消息
     *
     * @param messageType:"文本"、"图片"、"语音"、"文件"
     */
    private void sendMessage(final String messageType) {
        // The JSON payload is built here, before any upload starts, so it captures the text box
        // and the current photo, file or recording at the moment of sending.
        final String submitStr = getSubmitStr(messageType);

        if (this.mUploadDatasUtils == null) {
            mUploadDatasUtils = new UploadDatasUtils(this);
        }

        // commonUpload hands a progress dialog to this callback; the background task below reports
        // through toasts and dismisses that dialog when it is done.
        mUploadDatasUtils.commonUpload(this, new UploadDatasUtils.SubmitCallback() {
            @Override
            public void resultCallBack(final CProgressDialog dialog) {
                new CommonAsyncTask<String, Integer, String[]>(GroupChatActivity.this, true)
                {
                    @Override
                    protected String[] internalRun(String... params) throws Exception {
                        StringBuffer sbXML = new StringBuffer();
                        StringBuffer sbImage = new StringBuffer();
                        // The SOAP helper is created once and reused across sends.
                        if (serviceUtils == null)
                        {
                            serviceUtils = new WebServiceUtils();
                        }
                        serviceUtils.setIsDebug(true);
                        serviceUtils.setIsDotNet(true);
                        serviceUtils.setOutLog(false);
                        // params[0] is the JSON from getSubmitStr; the call goes to the UploadMess
                        // method at the account's web service URL and namespace.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("json", params[0]);
                        map.put("sToken", PublicTools.WSERVICETOKEN);
                        map.put("sErrMsg", "sErrMsg");
                        map.put("conversationids", "conversationids");
                        map.put("messageid", "messageid");
                        map.put("url", "url");

                        Params own = AccountTools.getInstance().getOwnParams();
                        SoapObject obj = serviceUtils.GetObject(own.getWebServiceFinalURL(),
                                own.getWebServiceNSURL(), "UploadMess", map);
                        // Each property of the reply becomes a string, in order. An empty or
                        // missing reply yields null, which onFinish reports as a connection
                        // failure.
                        if (obj != null && obj.getPropertyCount() > 0) {
                            String[] result = new String[obj.getPropertyCount()];
                            for (int i = 0; i < obj.getPropertyCount(); i++) {
                                result[i] = obj.getProperty(i).toString();
                            }
                            return result;
                        } else
                            return null;
                    }

                    @Override
                    protected void onError(String error) {
                        // Shows the error text and closes the upload dialog if it is still open.
                        PublicTools.displayToast(GroupChatActivity.this, error);

                        if (dialog.isShowing())
                            dialog.dismiss();
                    }

                    @Override
                    protected void onFinish(String[] result) {
                        if (result == null) {
                            PublicTools.displayToast(GroupChatActivity.this, "连接失败，可能为网络原因，请稍后再试!");
                            if (dialog.isShowing())
                                dialog.dismiss();
                            return;
                        } else {
                            // The reply is read as [0] result code, [1] send time and ID pairs,
                            // [3] attachment URL and [4] error text. At least five properties are
                            // needed, because index 4 is read before the code is checked.
                            String resultCode = result[0];
                            String errorStr = result[4];

                            if ("0".equals(resultCode)) {
                                String url = result[3];
                                // 采集发送返回的发送时间和消息ID
                                String[] timeStr = result[1].split(";");
                                // result[1] has the form
                                // time;msgID=conversationID,msgID=conversationID. For example,
                                // T;m1=c1,m2=c2 gives time T with the pairs m1/c1 and m2/c2. Pair
                                // i is stored for mProupPeople.get(i), so the reply must list the
                                // pairs in recvList order and must not hold more pairs than there
                                // are recipients.
                                String[] arr = timeStr[1].split(",");

                                for (int i=0; i<arr.length; i++) {
                                    String[] msgID_conversationIDs = arr[i].split("=");
                                    String msgID = msgID_conversationIDs[0];
                                    String conversationID = msgID_conversationIDs[1];

                                    // A failure while building or inserting one row stops the loop
                                    // and closes the dialog; rows already inserted for earlier
                                    // recipients stay stored.
                                    try {
                                        MessageModel msgModel = this.generateMsgModel(timeStr[0], conversationID, msgID, mProupPeople.get(i), url);
                                        MessageRepository.insertLocalMessage(msgModel);

                                    } catch (Exception e) {
                                        PublicTools.displayToast(GroupChatActivity.this, e.toString());
                                        e.printStackTrace();
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                        return;
                                    }
                                }

                                // The success toast, the clearing of the text box and the closing
                                // of the screen happen only while the upload dialog is still
                                // showing.
                                if (dialog.isShowing()) {
                                    PublicTools.displayToast(GroupChatActivity.this, "发送成功!");
                                    mContentET.setText("");
                                    dialog.dismiss();
                                    finish();
                                }
                            } else {
                                PublicTools.displayToast(GroupChatActivity.this, errorStr);

                                if (dialog.isShowing())
                                    dialog.dismiss();
                                return;
                            }
                        }
                    }

                    // Builds the local record for one recipient with state 0, message type 3, the
                    // sender taken from the logged-in kernel user, and contenttype 1 to 4 matching
                    // the kind that was sent. Text keeps the trimmed box text, while image, voice
                    // and file store the server URL as content.
                    private MessageModel generateMsgModel(String senderTime, String conversationID, String msgID, PeopleModel toPeople, String url) {
                        MessageModel msgModel = new MessageModel();
                        msgModel.setState("0");
                        msgModel.setSendertime(senderTime);
                        msgModel.setSenderorgid(ClientKernel.getKernel().getUserOrgID());
                        msgModel.setSendername(ClientKernel.getKernel().getUserName());
                        msgModel.setSenderid(ClientKernel.getKernel().getUserNum());
                        msgModel.setConversationid(conversationID);
                        msgModel.setMessagetype("3");
                        msgModel.setMessageid(msgID);
                        msgModel.setTitle("");

                        msgModel.setReceiverid(toPeople.get_id());
                        msgModel.setReceivername(toPeople.getName());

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

                            // Refreshes the recording path after the clip's bytes have already
                            // been read into the upload; this runs once for each recipient row
                            // that is built.
                            AudioFileFunc.updateAMRFilePath();

                        } else if ("文件".equals(messageType)) {
                            msgModel.setContent(url);
                            msgModel.setContenttype("4");
                            msgModel.setLocalpath(chooseFile_Path);
                            msgModel.setFilename(new File(chooseFile_Path).getName());
                        }

                        return msgModel;
                    }
                }.execute(submitStr);
            }
        }, true);
    }

    /**
     * Produces a one-element JSON array holding {att, mess}. att holds at most one base64
     * attachment, with kind 1 for an image, 3 for voice and 4 for a file, and is empty for text.
     * mess carries the content, kind 1 to 4, an empty linkMsg and title, recvList, recvType 0, the
     * sender and type 3. A JSONException shows a toast and returns whatever the array already
     * holds.
     */
    private String getSubmitStr(String type) {
        JSONArray allJsonArr;
        allJsonArr = null;
        try {
            allJsonArr = new JSONArray();
            JSONArray jsonArr = new JSONArray();

            // 文本的附件信息为空
            if (!"文本".equals(type)) {
                if ("图片".equals(type)) {
                    JSONObject fileJson = new JSONObject();
                    // The whole saved file is read and base64-encoded inline into the JSON, so the
                    // request grows with the file.
                    String bmStr = Base64Encoder.encode(FileUtil.getBytes(m_sFullFileImageName));
                    fileJson.put("byte", bmStr);
                    fileJson.put("filename", m_sImageName);
                    fileJson.put("kind", "1");
                    jsonArr.put(fileJson);
                } else if ("语音".equals(type)) {
                    JSONObject fileJson = new JSONObject();
                    String bmStr = Base64Encoder.encode(FileUtil.getBytes(AudioFileFunc.getAMRFilePath()));
                    fileJson.put("byte", bmStr);
                    fileJson.put("filename", AudioFileFunc.getAMRFileName());
                    fileJson.put("kind", "3");
                    jsonArr.put(fileJson);
                } else if ("文件".equals(type)) {
                    JSONObject fileJson = new JSONObject();
                    File chooseFileOut = new File(chooseFile_Path);
                    String bmStr = Base64Encoder.encode(FileUtil.getBytes(chooseFile_Path));
                    fileJson.put("byte", bmStr);
                    fileJson.put("filename", chooseFileOut.getName());
                    fileJson.put("kind", "4");
                    jsonArr.put(fileJson);
                }
            }

            JSONObject messJson = new JSONObject();
            // Only text puts the box's raw, untrimmed value into content; the other kinds send it
            // empty and rely on att.
            if ("文本".equals(type)) {
                messJson.put("content", mContentET.getText().toString());
                messJson.put("kind", "1");
            } else if ("图片".equals(type)) {
                messJson.put("content", "");
                messJson.put("kind", "2");
            } else if ("语音".equals(type)) {
                messJson.put("content", "");
                messJson.put("kind", "3");
            } else if ("文件".equals(type)) {
                messJson.put("content", "");
                messJson.put("kind", "4");
            }

            // 联动消息
            messJson.put("linkMsg", "");
            // 接收人列表
            String idList = "";
            // Recipient IDs are joined by commas in list order; for example, IDs 7 and 9 give
            // "7,9". onFinish assumes the reply lists message IDs in this same order.
            for (int i=0; i<mProupPeople.size(); i++) {
                if (i != mProupPeople.size()-1) {
                    idList += mProupPeople.get(i).get_id() + ",";
                } else {
                    idList += mProupPeople.get(i).get_id();
                }
            }
            messJson.put("recvList", idList);
            messJson.put("recvType", "0");

            messJson.put("sender", ClientKernel.getKernel().getUserNum());
            messJson.put("title", "");
            messJson.put("type", "3");

            JSONObject allJson = new JSONObject();
            allJson.put("att", jsonArr);
            allJson.put("mess", messJson);
            allJsonArr.put(allJson);
        } catch (JSONException ex) {
            PublicTools.displayToast(this, ex.toString());
            ex.printStackTrace();
        }
        return allJsonArr.toString();
    }

    private void addOnTouchEvent() {
        // Press-and-hold recording on the record icon. DOWN starts recording and shows the tip,
        // MOVE toggles cancel mode and counts down the last ten seconds, and UP stops recording,
        // then sends the clip or deletes it. Returning true consumes the whole gesture so that
        // MOVE and UP keep arriving.
        mRecordIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int[] location = new int[2];
                // location[1] is the icon's top edge in screen pixels, which makes it comparable
                // with getRawY.
                v.getLocationOnScreen(location);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsRecordTimeout = false;

                        //刷新记录时间
                        mStartRecordTime = System.currentTimeMillis();
                        mRecordStatusTV.setText("手指上滑, 取消发送");
                        mTouchTipRL.setVisibility(View.VISIBLE);

                        // changeStatus acts on the flag just set; each stop path below flips the
                        // flag back before calling changeStatus again.
                        mRecord.setRecordFlag(true);
                        mRecord.changeStatus();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mIsRecordTimeout) {
                            break;
                        }

                        // Cancel mode starts when the finger is more than 400 px above the icon's
                        // top. For example, with the top at 1500 and the finger at 1050 the gap is
                        // 450, so cancel applies; at 1200 the gap is 300 and the normal tip
                        // returns.
                        if (location[1] - event.getRawY() > 400) {
                            // 松开手指,取消发送
                            mCancelFlag = true;
                            mRecordStatusTV.setBackgroundResource(R.drawable.text_view_red);
                            mRecordStatusTV.setText("松开手指, 取消发送");
                            mAudioSound.setVisibility(View.INVISIBLE);
                            mRecordStatusIV.setVisibility(View.INVISIBLE);
                            mRecordStatusCancelIV.setVisibility(View.VISIBLE);
                        } else {
                            mCancelFlag = false;
                            mRecordStatusTV.setBackgroundResource(R.color.transparent);
                            mRecordStatusTV.setText("手指上滑, 取消发送");
                            mAudioSound.setVisibility(View.VISIBLE);
                            mRecordStatusIV.setVisibility(View.VISIBLE);
                            mRecordStatusCancelIV.setVisibility(View.INVISIBLE);
                        }

                        final long recordTime = System.currentTimeMillis() - mStartRecordTime;

                        // 录音时间超过50s 还剩10s提示时间
                        if (recordTime > 50 * 1000) {
                            // Whole seconds left, by integer division; for example, 55,400 ms
                            // gives 60 − 55 = 5.
                            mRecordStatusTV.setText("还可以说" + (60 - recordTime / 1000) + "秒");
                            // Zero only for elapsed times from 60,000 to 60,999 ms, checked on
                            // MOVE events. The timeout flag set here makes the rest of the press,
                            // UP included, do nothing.
                            if (60 - recordTime / 1000 == 0) {
                                if (mIsRecordTimeout) {
                                    break;
                                }

                                mIsRecordTimeout = true;
                                mTouchTipRL.setVisibility(View.GONE);
                                mRecord.setRecordFlag(!(mRecord.isRecordFlag()));
                                mRecord.changeStatus();

                                if (!mCancelFlag) {
                                    sendMessage("语音");
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A press already stopped by the time limit was fully handled there.
                        if (mIsRecordTimeout) {
                            break;
                        }

                        mTouchTipRL.setVisibility(View.GONE);
                        // Flips the flag back and calls changeStatus to end recording. The clip is
                        // then uploaded, or its file is deleted if the finger was released in
                        // cancel mode.
                        mRecord.setRecordFlag(!(mRecord.isRecordFlag()));
                        mRecord.changeStatus();

                        if (!mCancelFlag) {
                            sendMessage("语音");
                        } else {
                            // 取消--删除本地录音文件
                            File cancelAMR = new File(AudioFileFunc.getAMRFilePath());
                            if (cancelAMR.exists()) {
                                cancelAMR.delete();
                            }
                        }
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void updateLevel(int level) {
        // Maps the recorder's level to one of seven volume images, testing the ranges in order so
        // the first match wins. For example, 500 gives yuyin1, 2500 gives yuyin2 and 15000 gives
        // yuyin5; negative values and anything from 19000 up give yuyin7.
        LogUtil.d("welnonor", "interface : " + level);
        if (level >= 0 && level < 2000) {
            mAudioSound.setImageResource(R.drawable.yuyin1);
        } else if (level >= 1000 && level < 3000) {
            mAudioSound.setImageResource(R.drawable.yuyin2);
        } else if (level >= 3000 && level < 7000) {
            mAudioSound.setImageResource(R.drawable.yuyin3);
        } else if (level >= 7000 && level < 13000) {
            mAudioSound.setImageResource(R.drawable.yuyin4);
        } else if (level >= 13000 && level < 17000) {
            mAudioSound.setImageResource(R.drawable.yuyin5);
        } else if (level >= 17000 && level < 19000) {
            mAudioSound.setImageResource(R.drawable.yuyin6);
        } else {
            mAudioSound.setImageResource(R.drawable.yuyin7);
        }
    }

    private CProgressDialog showSingleChoiceDialog(Context context, ArrayList<String> peoples, String title, final PublicTools.OnItemClick event, int itemLayoutRes) {
        // Shows the names in a list dialog titled with the count, for example 接收人 (3人), and passes
        // the title view to the adapter so deletions can update it.
        View view = View.inflate(context, R.layout.common_lv_dialog, null);

        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        ListView title_lv = (ListView) view.findViewById(R.id.title_lv);

        WindowManager m = ((Activity) context).getWindowManager();
        m.getDefaultDisplay();

        title_tv.setText(title + " (" + peoples.size() + "人)");
        PeopleAdapter peopleAdapter = new PeopleAdapter(context, peoples, title_tv);
        title_lv.setAdapter(peopleAdapter);

        final CProgressDialog dialog = CProgressDialog.createAskNoDialog(context, view);
        dialog.show();
        // Touching outside closes the dialog. An item tap is forwarded to event and then closes
        // the dialog, but only when event is non-null.
        dialog.setCanceledOnTouchOutside(true);
        title_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (event != null) {
                    event.onItemClick(parent, view, position, id);
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Builds rows over the name list it is given, which is the same list object built in onClick.
     * Each row's delete button removes from that list and from mProupPeople at the same position,
     * so the two lists must stay index-aligned.
     */
    class PeopleAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<String> peopleNames = new ArrayList<>();
        private TextView titleView;

        public PeopleAdapter(Context context, ArrayList<String> peopleNames, TextView titleView) {
            this.context = context;
            this.peopleNames = peopleNames;
            this.inflater = LayoutInflater.from(context);
            this.titleView = titleView;
        }

        @Override
        public int getCount() {
            return peopleNames.size();
        }

        @Override
        public Object getItem(int position) {
            return peopleNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PeopleViewHolder holder = null;
            // Holder reuse: new rows are inflated once and keep their child views in the tag.
            if (convertView == null) {
                holder = new PeopleViewHolder();
                convertView = inflater.inflate(R.layout.adapter_groupchat_people, null);
                holder.name = (TextView) convertView.findViewById(R.id.people_name);
                holder.delete = (ImageButton) convertView.findViewById(R.id.people_delete);

                convertView.setTag(holder);
            } else {
                holder = (PeopleViewHolder) convertView.getTag();
            }

            holder.name.setText(peopleNames.get(position));
            // A new listener is set on every bind, so after notifyDataSetChanged rebinds the rows,
            // each button carries its current position.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Also removes the recipient from the list the upload uses. Once no recipients
                    // remain, the dialog is cancelled and the activity finished; the header and
                    // title counts are refreshed in both cases.
                    mProupPeople.remove(position);
                    peopleNames.remove(position);

                    PeopleAdapter.this.notifyDataSetChanged();
                    if (peopleNames.size() == 0) {
                        mPeopleListDialog.cancel();
                        finish();
                    }
                    initToolBar();
                    titleView.setText("接收人 ("+ peopleNames.size() +"人)");
                }
            });

            return convertView;
        }

        class PeopleViewHolder {
            TextView name;
            ImageButton delete;
        }
    }
}
