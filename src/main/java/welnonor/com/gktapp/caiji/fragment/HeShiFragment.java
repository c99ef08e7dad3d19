/*
 * Edits and resubmits an event-verification record. getLocalDatas turns a JSON list of key/value
 * pairs into form rows and keeps hidden values (record id, coordinates, preset type, street,
 * community) in fields. Background tasks run mobile-data queries that fill cascading spinners for
 * business type, category, sub-item, street and community; each spinner is reached by a view-map
 * index offset from the one before it. Map picking, QR scanning and camera capture come back
 * through onActivityResult and write into views or the photo list. submit builds one JSON payload
 * and asks for confirmation; updateMethod then uploads it, and when the server answers "2" it logs
 * in again for a token and retries.
 */
package welnonor.com.gktapp.caiji.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.caiji.StaticValue;
import welnonor.com.gktapp.caiji.bean.Params;
import welnonor.com.gktapp.caiji.utils.AccountTools;
import welnonor.com.gktapp.caiji.utils.UploadDatasUtils;
import welnonor.com.gktapp.common.CommonAsyncTask;
import welnonor.com.gktapp.common.collection.ConstantValue;
import welnonor.com.gktapp.common.collection.bean.BasicItem;
import welnonor.com.gktapp.common.collection.bean.PhotoItem;
import welnonor.com.gktapp.common.collection.module.CommonCaiJiFragment;
import welnonor.com.gktapp.common.utils.FileUtils;
import welnonor.com.gktapp.common.utils.PicUtils;
import welnonor.com.gktapp.common.utils.StringUtils;
import welnonor.com.gktapp.customui.model.CommonDetailsPageModel;
import welnonor.com.gktapp.framework.API.CommonAPI;
import welnonor.com.gktapp.framework.common.ViewUtils;
import welnonor.com.gktapp.lib.Base64Encoder;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.GPSConvetor;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.map.e511.Map_MarkPos_Activity;
import welnonor.com.gktapp.pointxuncha.data.model.BussinessTypeInfoBean;
import welnonor.com.gktapp.qrcode.android.CaptureActivity;
import welnonor.com.gktapp.utils.TimeUtils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件核实
 */

public class HeShiFragment extends CommonCaiJiFragment {
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so PHOTO,
     * TAGMAP and REQUEST_CODE_SCAN must stay distinct.
     */
    private static final int PHOTO = 1;
    private static final int TAGMAP = 111;
    private CommonAPI commonApi;
    /**
     * Payload text built by submit and read by updateMethod; it is kept so the re-login path in
     * handleResult can upload the same text again.
     */
    private String resultStr;
    /**
     * Taken from the record's _id row and sent as instid.
     */
    private String mID;
    /**
     * Start as the record's coordinates and are replaced by the map picker's strings; sent as
     * lgt/lat and read by updateAddress.
     */
    private String mdbLng;
    private String mdbLat;
    /**
     * Set by refreshthree from the part after !@! and sent as eventcode; it stays empty if no
     * sub-item was chosen.
     */
    private String shixiangbianhao = "";
    /**
     * Built during getServiceTypeData's background run; the type spinner lists its keys in the
     * same order, so spinner positions index into it.
     */
    private List<BussinessTypeInfoBean> typeList;
    private Map<Integer, View> cashMap;//缓存所有view
    /**
     * View-map index of the place field that updateAddress writes into after the map returns.
     */
    private int addressGps;//标记点地点的位置序号
    private static final int REQUEST_CODE_SCAN = 112;
    /**
     * The decoded building code goes into this index and the address into this index + 1.
     */
    private int mQREditID;//二维码的位置
    /**
     * Set by refreshtwo and read by refreshthree by spinner position, so refreshtwo must run
     * first.
     */
    private JSONArray xiaoleiArray;

    /**
     * Preset values from the record. Each one preselects its spinner once through
     * defaultPosIsExsit and is then cleared, so later refreshes keep the user's choice.
     */
    private String type1 = "";
    private String type2 = "";
    private String type3 = "";
    private String street = "";
    private String shequ = "";
    /**
     * Empty until the first submit; getSubmitTime fills it once.
     */
    private String submitTime = "";


    /**
     * Parses paramStr as an array of key/value models and maps each key by name. Editable rows get
     * a submit name that submit reads as a JSON key. Hidden keys only fill fields. Any other key
     * becomes a read-only textview row. The returned list keeps the input order.
     */
    @Override
    protected List<BasicItem> getLocalDatas(String paramStr) {
        List<BasicItem> data = new ArrayList<>();
        List<CommonDetailsPageModel> list = JSON.parseArray(paramStr, CommonDetailsPageModel.class);
        for (CommonDetailsPageModel item : list) {
            BasicItem gActivityConstant = new BasicItem();
            String key = item.getKey();
            String value = item.getValue();
            gActivityConstant.setShowName(key);
            gActivityConstant.setValue(value);
            // _id never becomes a row; it only identifies the record for instid.
            if ("_id".equals(key)) {
                mID = value;
            } else if ("地点".equals(key)) {
                // setOnClick holds the name gomapact, matching the public (View, int) method below
                // that opens the map picker.
                gActivityConstant.setSubmitName("place");
                gActivityConstant.setInputType("edittext");
                gActivityConstant.setOnClick("gomapact");
                gActivityConstant.setOnClickLogo("pin");
                gActivityConstant.setIsnessesary(true);
                data.add(gActivityConstant);
            } else if ("建筑物编码".equals(key)) {
                // getQRcodes is named the same way. setInfoData writes the decoded address into
                // the view one index after this one, so the 建筑物地址 row is expected to follow
                // directly.
                gActivityConstant.setSubmitName("loudongbianhao");
                gActivityConstant.setInputType("edittext");
                gActivityConstant.setOnClick("getQRcodes");
                gActivityConstant.setOnClickLogo("qrcode");
                gActivityConstant.setIsnessesary(false);
                data.add(gActivityConstant);
            } else if ("建筑物地址".equals(key)) {
                gActivityConstant.setSubmitName("loudongxinxi");
                gActivityConstant.setInputType("edittext");
                gActivityConstant.setIsnessesary(false);
                data.add(gActivityConstant);
            } else if ("描述".equals(key)) {
                gActivityConstant.setSubmitName("disc");
                gActivityConstant.setInputType("edittext");
                gActivityConstant.setIsnessesary(true);
                data.add(gActivityConstant);
            } else if ("经度".equals(key)) {
                mdbLng = value;
            } else if ("纬度".equals(key)) {
                mdbLat = value;
            } else if ("业务类型".equals(key)) {
                type1 = value;
            } else if ("事件类别".equals(key)) {
                type2 = value;
            } else if ("事件名称".equals(key)) {
                type3 = value;
            } else if ("街道".equals(key)) {
                street = value;
            } else if ("社区".equals(key)) {
                shequ = value;
            } else if ("区域".equals(key)) {
                // 不显示
            } else if ("案件编号".equals(key)) {
                // 不显示
            } else {
                // Unlisted keys are shown read-only and carry no submit name.
                gActivityConstant.setInputType("textview");
                data.add(gActivityConstant);
            }
        }
        return data;
    }

    /**
     * Validates the building code, then wraps photos, form values and user details into a
     * one-element JSON array in resultStr and asks for confirmation. Upload happens only if the
     * user confirms. If loudongbianhao, heshiren, result or reason is missing, getString throws,
     * the JSONException text is shown as a toast and nothing is sent.
     */
    @Override
    public void submit(View view, String paramStr) {
        try {
            JSONObject json = new JSONObject(paramStr);
            //如果建筑物编码不为空时，验证格式
            String bianma = json.getString("loudongbianhao");
            if (!TextUtils.isEmpty(bianma)) {
                // Each pattern must match the whole string: 19 characters (4403, 10 digits, one
                // word character, 4 digits) or 25 characters (the same with 10 trailing digits).
                // setInfoData splits scanned codes by the same two lengths.
                Pattern tPat1 = Pattern.compile("4403\\d{10}\\w{1}\\d{4}");
                Pattern tPat2 = Pattern.compile("4403\\d{10}\\w{1}\\d{10}");
                Matcher tMat1 = tPat1.matcher(bianma);
                Matcher tMat2 = tPat2.matcher(bianma);
                boolean isold = tMat1.matches();
                boolean isnew = tMat2.matches();
                if (!isold && !isnew) {
                    PublicTools.displayToast(getActivity(), "建筑物编码格式不对！");
                    return;
                }
            }
            JSONObject object = new JSONObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            List<PhotoItem> pItems = getCaiJiHolder().getTable().getPhotoGroup().getpItems();
            // Each photo file is read and Base64-encoded at submit time, so the files must still
            // exist at their paths; kind is always 1.
            for (PhotoItem item : pItems) {
                JSONObject pJson = new JSONObject();
                pJson.put("filename", item.getPhotoName());
                pJson.put("kind", 1);
                String bmStr = Base64Encoder.encode(FileUtil.getBytes(item.getFilePath()));
                pJson.put("byte", bmStr);
                jsonArray.put(pJson);
            }
            object.put("att", jsonArray);
            // heshiren is moved out of the form values into flowrecord, so it does not appear in
            // flowinst.
            String heshiren = json.getString("heshiren");
            json.remove("heshiren");

            json.put("lgt", mdbLng);
            json.put("lat", mdbLat);
            json.put("instid", mID);
            json.put("eventcode", shixiangbianhao);
            // Joins the two fields with a colon; for example, result 属实 and reason 已处理 become
            // 属实:已处理.
            json.put("reason", json.getString("result") + ":" + json.getString("reason"));
            object.put("flowinst", json);

            JSONObject record = new JSONObject();
            record.put("orgid", ClientKernel.getKernel().getUserOrgID());
            record.put("orgname", ClientKernel.getKernel().getUserOrg());
            record.put("userid", ClientKernel.getKernel().getUserNum());
            record.put("heshiren", heshiren);
            // getSubmitTime returns the time cached on the first submit, so later submits and
            // retries send the same rectime.
            record.put("rectime", getSubmitTime());
            object.put("flowrecord", record);

            org.json.JSONArray resultArr = new org.json.JSONArray();
            resultArr.put(object);
            resultStr = resultArr.toString();
            String sMsg = "确定提交数据?";
            PublicTools.showWebDialog(getActivity(), "询问", sMsg, new PublicTools.DialogAsk() {
                        @Override
                        public boolean confirm() {
                            // Upload starts only here; cancelling leaves resultStr built but
                            // unsent.
                            updateMethod();
                            return true;
                        }

                        @Override
                        public boolean cancel() {
                            return true;
                        }
                    }, R.drawable.dialog_tip
            );
        } catch (JSONException e) {
            PublicTools.displayToast(getActivity(), e.toString());
        }
    }

    /**
     * Fixes the submission time lazily: the first call stores TimeUtils.getNowTime(), and every
     * later call returns that stored value.
     */
    private String getSubmitTime() {
        if (TextUtils.isEmpty(submitTime)) {
            submitTime = TimeUtils.getNowTime();
        }
        return submitTime;
    }

    /**
     * Sends resultStr under the label 修改. On result code 0 or 2, control passes to handleResult,
     * which may call this method again after a fresh login.
     */
    private void updateMethod() {
        UploadDatasUtils.getInstance().submitDatas(getActivity(), resultStr, "修改",
                new UploadDatasUtils.UploadCallBack() {
                    @Override
                    public void resultCallBack(String[] param) {
                        // param[0] is the result code and "0" means success. On other failures
                        // than "2" param[2] is shown, and param[1] is shown instead if reading
                        // param[2] throws.
                        String resultCode = param[0];
                        if (!"0".equals(resultCode) && !"2".equals(resultCode)) {
                            try {
                                PublicTools.displayToast(getActivity(), param[2]);
                            } catch (Exception e) {
                                PublicTools.displayToast(getActivity(), param[1]);
                            }
                        } else {
                            handleResult(resultCode);
                        }
                    }
                });

    }

    /**
     * Code 0 shows a success dialog that outside touches cannot dismiss; its confirm pops this
     * fragment off the back stack. Code 2 loads params and logs in with the stored web-service
     * user and password, and on login code 0 calls updateMethod again with the same resultStr. Any
     * other code only shows a network-failure toast.
     */
    private void handleResult(String s) {
        if ("0".equals(s)) {
            PublicTools.showWebTipDialog(getActivity(), "提示", "数据已成功修改！", new PublicTools.DialogAsk() {
                @Override
                public boolean confirm() {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }

                @Override
                public boolean cancel() {
                    return false;
                }
            }, R.drawable.dialog_tip).setCanceledOnTouchOutside(false);
        } else if ("2".equals(s)) {//需要重新登录
            // If the params cannot be loaded, the retry stops here and nothing is uploaded.
            if (!AccountTools.getInstance().loadParams(getActivity())) {
                PublicTools.displayToast(getActivity(), "params.json参数获取失败！");
            } else {
                Params own = AccountTools.getInstance().getOwnParams();
                AccountTools.getInstance().loginForToken(getActivity(),
                        own.getWebServiceUser(),
                        own.getWebServicePassword(),
                        new AccountTools.AccountCallBack() {
                            @Override
                            public void loginCallBack(String[] str) {
                                if (str == null) {
                                    PublicTools.displayToast(getActivity(), "连接超时,获取token失败,请重新登录.");
                                } else if ("0".equals(str[0])) { // success
                                    updateMethod();
                                } else if ("1".equals(str[0])) {  //-参数错误
                                    PublicTools.displayToast(getActivity(), "登录,参数错误.");
                                } else if ("2".equals(str[0])) {//-表示验证失败（用户名或密码不正确）
                                    PublicTools.displayToast(getActivity(), "登录,表示验证失败（用户名或密码不正确）");
                                } else if ("3".equals(str[0])) {//-其它错误
                                    PublicTools.displayToast(getActivity(), "登录,其它错误.");
                                } else if ("4".equals(str[0])) {//-接口内部异常
                                    PublicTools.displayToast(getActivity(), "登录,接口内部异常.");
                                }
                            }
                        }, true
                );
            }
        } else {
            PublicTools.displayToast(getActivity(), "连接失败,可能为网络问题,请重试.");
        }
    }


    /**
     * 地点
     */
    public void gomapact(View mView, final int position) {
        // Remembers which view receives the address, for updateAddress after the map result.
        addressGps = position;
        tagMap(TAGMAP);
    }

    /**
     * 二维码
     */
    public void getQRcodes(View mView, final int position) {
        //1.1 先保存位置
        mQREditID = position;
        //1.2 再扫描获取数据
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }


    /**
     * Chooses the map's start point. GPS coordinates come first; the current cell's coordinates
     * are used when the GPS value is zero or lies outside latitude 22.44–22.90 or longitude
     * 113.63–114.63. For example, lat 22.5 with lng 114.0 is kept, while lat 0 falls back to the
     * cell. Longitude is passed as QueryX and latitude as QueryY, and the result returns with
     * request code tag.
     */
    private void tagMap(int tag) {
        double dblLat = 0;
        double dblLng = 0;
        BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
        if (PublicTools.getGPSInfo(cGPSInfo)) {
            if (cGPSInfo != null) {
                dblLat = cGPSInfo.Latitude;
                dblLng = cGPSInfo.Longitude;
            }
        }

        if (dblLat == 0 || dblLng == 0 || !(dblLat > 22.44 && dblLat < 22.90)
                || !(dblLng > 113.63 && dblLng < 114.63)) {
            BPowerCellItem cCellItem = new BPowerCellItem();
            ClientKernel.getMobile().getCurrentCell(cCellItem);
            if (cCellItem != null) {
                dblLat = cCellItem.Latitude;
                dblLng = cCellItem.Longitude;
            }
        }

        Intent intentmap = new Intent(getActivity(), Map_MarkPos_Activity.class);
        intentmap.putExtra("tagMap", true);
        intentmap.putExtra("QueryX", dblLng);
        intentmap.putExtra("QueryY", dblLat);
        String stitle = "确认地点";
        intentmap.putExtra("FormTitle", stitle);
        startActivityForResult(intentmap, tag);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The map picker reports a chosen point with result code 20. Its lat and lng extras
        // replace the record's coordinates before updateAddress reverse-geocodes them. The early
        // returns here skip the super call at the end.
        if ((requestCode == TAGMAP) && (resultCode == 20)) {
            try {
                if (data == null) return;
                Bundle b = data.getExtras();
                if (b == null) return;
                mdbLat = b.getString("lat");
                mdbLng = b.getString("lng");

                updateAddress();

            } catch (Exception e) {
                LogUtil.d(getClass().getSimpleName(), e.toString());
            }
        } else if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode != getActivity().RESULT_OK || data == null) {
                Toast.makeText(getActivity(), "扫描信息失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The scanned string is reinterpreted: getBytes with ISO-8859-1 turns each char back
            // into one byte, and those bytes are then decoded as UTF-8 or as GB2312.
            String resultStr = data.getStringExtra("codedContent");
            String GB_Str = "";
            try {
                //先做编码转换，转成UTF-8
                String UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
                boolean is_cN = StringUtils.isChineseCharacter(UTF_Str);
                //再转成GB2312
                is_cN = StringUtils.isSpecialCharacter(resultStr);
                // The result of StringUtils.isSpecialCharacter on the raw string picks the
                // charset: true keeps the UTF-8 decoding, false uses GB2312.
                if (!is_cN) {
                    GB_Str = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
                }

                //判断 如果是中文二维码 显示内容
                if (is_cN) {
                    setInfoData(UTF_Str);
                } else {
                    setInfoData(GB_Str);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (requestCode == PHOTO) {
            if (resultCode != getActivity().RESULT_OK) {
                return;
            }
            getCaiJiHolder().getTable().getPhotoGroup();
            Bitmap bmp = null;
            // With EXTRA_OUTPUT set the camera may return no Intent, so the image is read from the
            // temp file named in getPhoto. Otherwise the returned Uri's file or the small data
            // bitmap is used. The copy makes a mutable ARGB_8888 bitmap so the caption can be
            // drawn on it.
            if (data == null) {
                bmp = PicUtils.getBitmapFromFile(new File(ConstantValue.IMAGESPATH_TMP + sImageName), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                Uri uriphoto = data.getData();
                if (uriphoto != null) {
                    bmp = PicUtils.getBitmapFromFile(new File(uriphoto.getPath()), StaticValue.getServiceImageWidth(), StaticValue.getServiceImageHeight()).copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Bundle extras = data.getExtras();
                    if (extras != null)
                        bmp = (Bitmap) extras.get("data");
                }
            }
            if (bmp != null) {
                try {
                    //为保证文字的清晰  所以将文字写到原图片上面
                    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String sTime = formatter1.format(new Date());
                    String sbmptxt = String.format("拍摄时间:%s", sTime);
                    // Writes the captioned bitmap to sFileFullPath. Only on success is a PhotoItem
                    // added, and submit later reads and encodes that file.
                    boolean result = PicUtils.bitmap2fileNew(bmp, sFileFullPath, sbmptxt);
                    if (result) {
                        PhotoItem att = new PhotoItem();
                        att.setFilePath(sFileFullPath);
                        att.setPhotoName(sImageName);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        att.setTime(sTime);
                        List<PhotoItem> pItems = getCaiJiHolder().getTable().getPhotoGroup().getpItems();
                        pItems.add(att);
                        // The photo handler receives the whole updated list, not just the new
                        // item.
                        if (getCaiJiHolder().getPhotoHandler() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("attachList", (Serializable) pItems);
                            getCaiJiHolder().getPhotoHandler().handleResult(102, -1, intent);
                        }
                    } else {
                        ViewUtils.showToast(getActivity(), "拍照失败，请检查你的相机！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ViewUtils.showToast(getActivity(), "拍照失败，请检查你的相机！");
                return;
            }
        }
        // Reached for every request code except through the early-return paths above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void AfterInits() {

    }

    /**
     * 设置其他获取到的数据
     */
    private void setInfoData(String data) {
        // Null or empty content stops here with a toast.
        if (data == null || "".equals(data)) {
            Toast.makeText(getActivity(), "二维码内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            //1.先过滤掉不属于编号的文字
            int i = data.indexOf("咨询电话");
            // Text from 咨询电话 onward is cut off; for example, 编号…咨询电话123 keeps only the part before
            // 咨询电话.
            String newdata;
            if (i == -1) {
                newdata = data;
            } else {
                newdata = data.substring(0, i);
            }
            // Content longer than 4 chars that does not start with 4403 goes to the rejection
            // dialog. Content of 4 chars or fewer skips this check and fails in the substring
            // below.
            if (newdata.length() > 4 && !"4403".equals(newdata.substring(0, 4))) {
                //文字不属于编号
                showQRcodeDialog(data);
            } else {
                //新编码长度为25，且第21~25位需为数字，否则按19位的旧编码处理
                boolean isnewCode = false;
                // The new-code split needs at least 26 chars with digits at positions 21–25. For
                // example, a 25-char code plus a 5-char address has 30 chars, and its chars 21–25
                // are the code's last digits, so number takes 25 chars. A 19-char code plus a
                // 6-char address has exactly 25 chars and is split as old: 19 and 6.
                if (newdata.length() > 25) {
                    isnewCode = StringUtils.isInteger(newdata.substring(20, 25));
                }
                String number;
                String address;
                if (isnewCode) {
                    number = newdata.substring(0, 25);//编码
                    address = newdata.substring(25, newdata.length());//地址
                } else {
                    // Content shorter than 19 chars throws here and ends in the 数据解析错误 toast.
                    number = newdata.substring(0, 19);//旧建筑物编码19位
                    address = newdata.substring(19, newdata.length());
                }
                // A bare code with no address text, such as exactly 19 chars, leaves address empty
                // and is rejected in the dialog.
                if ("".equals(number) || "".equals(address)) {
                    showQRcodeDialog(data);
                } else {
                    ((EditText) getCaiJiHolder().getConstant().getViewMap().get(mQREditID)).setText(number);
                    ((EditText) getCaiJiHolder().getConstant().getViewMap().get(mQREditID + 1)).setText(address);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only informs the user; neither button changes any form field.
     */
    private void showQRcodeDialog(String data) {
        PublicTools.showWebTipDialog(getActivity(), "提示", "不属于有效的房屋编码:\n" + data,
                new PublicTools.DialogAsk() {
                    @Override
                    public boolean confirm() {
                        return true;
                    }

                    @Override
                    public boolean cancel() {
                        return false;
                    }
                }, R.drawable.dialog_tip);
    }

    /**
     * Runs off the UI thread. It converts the picked point with GPSConvetor.gcj2wgs, passes the
     * converted pair to getBaiduAddressByLngLat, and on finish writes the address into the view at
     * addressGps. Double.parseDouble throws when mdbLng or mdbLat is null or not numeric.
     */
    private void updateAddress() {
        new CommonAsyncTask<Void, Integer, String>(getActivity(), true) {

            @Override
            protected String internalRun(Void... params) throws Exception {
                double[] tempPos = GPSConvetor.gcj2wgs(Double.parseDouble(mdbLng), Double.parseDouble(mdbLat));
                String addStr = PublicTools.getBaiduAddressByLngLat("" + tempPos[0], "" + tempPos[1]);
                return addStr;
            }

            @Override
            protected void onError(String error) {
                PublicTools.displayToast(getActivity(), error);
            }

            @Override
            protected void onFinish(String result) {
                // An empty address leaves the field unchanged and only shows a toast.
                if (TextUtils.isEmpty(result)) {
                    PublicTools.displayToast(getActivity(), "定位失败,请检查网络或GPS是否开启");
                } else {
                    ((EditText) getCaiJiHolder().getConstant().getViewMap().get(addressGps)).setText(result);
                }
            }
        }.execute();
    }

    /**
     * 以下为自动填充spinner：一级联动（业务类型为例）
     */
    public void oneLevelAutoFill(View view, final int viewid) {
        // Loads both the type tree and the street list. viewid is the type spinner's index, and
        // the other spinners are reached by offsets from it.
        getServiceTypeData(viewid, "");
    }

    /**
     * Fills the category spinner at viewId + 1 with the category keys of the chosen type. position
     * indexes typeList because the type spinner lists typeList keys in the same order.
     */
    public void refreshone(List<?> list, Integer viewId, Integer position) {
        //解析出二级列表
        try {
            com.alibaba.fastjson.JSONObject json = typeList.get(position).getJson();
            List<String> dalei_list = new ArrayList<>();
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                dalei_list.add("" + entry.getKey());
            }
            //spinner展开数据
            Spinner daleiSpinner = (Spinner) getCashMapView(viewId + 1);
            setSpinnerData(dalei_list, daleiSpinner);
            // Preselects the record's category once; clearing type2 stops it from overriding the
            // user's later picks.
            boolean snn = defaultPosIsExsit(type2, dalei_list, daleiSpinner);
            if (snn) {
                type2 = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects the type, category and sub-item spinners at viewId − 1, viewId and viewId + 1. Looks
     * up the chosen category in the selected type's JSON, stores its array in xiaoleiArray for
     * refreshthree, and lists the single key of each entry as sub-items.
     */
    public void refreshtwo(List<?> list, Integer viewId, Integer position) {
        List<String> xiaoleiList = new ArrayList<>();
        try {
            //获取业务类型spinner 项
            Spinner typeSpinner = (Spinner) getCashMapView(viewId - 1);
            //获取大类的spinner
            Spinner daleiSpinner = (Spinner) getCashMapView(viewId);
            //获取小类的spinner
            Spinner xiaoleiSpinner = (Spinner) getCashMapView(viewId + 1);

            //业务列表
            int typePos = typeSpinner.getSelectedItemPosition();
            //业务类型项下的值
            com.alibaba.fastjson.JSONObject json = typeList.get(typePos).getJson();
            String dalei = daleiSpinner.getSelectedItem().toString();
            xiaoleiArray = (JSONArray) json.get(dalei);
            for (int i = 0; i < xiaoleiArray.size(); i++) {
                com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) xiaoleiArray.get(i);
                // 注意：这里是：一个小类对象只有一个
                String key = object.keySet().iterator().next();
                xiaoleiList.add(key);
            }
            //spinner设置显示小类列表
            setSpinnerData(xiaoleiList, xiaoleiSpinner);
            boolean snn = defaultPosIsExsit(type3, xiaoleiList, xiaoleiSpinner);
            if (snn) {
                type3 = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes xiaoleiArray directly, which matches because refreshtwo built the spinner
     * list in array order. Each stored value is 描述!@!事项编号, so after the split temp[0] goes to the
     * description view at viewId + 1 and temp[1] becomes shixiangbianhao. A value without !@!
     * makes temp[1] throw, and the exception is only printed.
     */
    public void refreshthree(List<?> list, Integer viewId, Integer position) {
        try {
            com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject) xiaoleiArray.get(position);
            //获取小类的spinner
            Spinner xiaoleiSpinner = (Spinner) getCashMapView(viewId);
            String[] temp = object.getString("" + xiaoleiSpinner.getSelectedItem().toString()).split("!@!");
            //赋值事项编号
            shixiangbianhao = temp[1];
            //赋值描述
            TextView miaoshu = (TextView) getCashMapView(viewId + 1);
            miaoshu.setText("" + temp[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen street as the community query's filter and reloads the community spinner
     * at viewId + 1; an empty street triggers no query.
     */
    public void refreshstreet(List<?> mlist, Integer viewId, Integer position) {
        Spinner streetSp = (Spinner) getCashMapView(viewId);
        selectedStreet = streetSp.getSelectedItem().toString();
        if (!TextUtils.isEmpty(selectedStreet)) {
            getServiceTypeData(viewId + 1, "社区");
        }
    }

    /**
     * Street chosen in refreshstreet; getServiceTypeData passes it to the community query.
     */
    private String selectedStreet = "";

    public void refreshshequ(List<?> mlist, Integer viewId, Integer position) {
    }

    /**
     * Caches the holder's view map on first use; all spinner and text lookups go through the same
     * integer keys.
     */
    private View getCashMapView(int key) {
        if (cashMap == null) {
            cashMap = getCaiJiHolder().getConstant().getViewMap();
        }
        return cashMap.get(key);
    }

    /**
     * With entre 社区, only query 10071 runs, filtered by selectedStreet, and its rows fill the
     * community spinner at viewID. Otherwise query 10169 supplies the type rows that are grouped
     * into typeList, and query 10070 supplies street rows sorted by _id descending. onFinish then
     * fills the type spinner at viewID and the street spinner at viewID + 4.
     */
    private void getServiceTypeData(final int viewID, final String entre) {
        new CommonAsyncTask<String, Void, List<JSONObject>>(getActivity()) {

            @Override
            protected List<JSONObject> internalRun(String... param) throws Exception {
                if (commonApi == null) {
                    commonApi = new CommonAPI(getActivity());
                }
                List<JSONObject> data = new ArrayList<>();
                List<JSONObject> data2;
                if ("社区".equals(entre)) {
                    data2 = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), getActivity(), null, 0), 10071, selectedStreet);
                    return data2;
                } else {
                    data = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), getActivity(), null, 0), 10169, "");
                    data2 = commonApi.getJsonFromMobileData(new AndroidRPCThreadExecutor(ClientKernel.getKernel(), getActivity(), null, 0), 10070, "", "_id desc");
                    //自动绑定数据
                    try {
                        typeList = new ArrayList<>();
                        com.alibaba.fastjson.JSONObject dalei_json = new com.alibaba.fastjson.JSONObject();
                        JSONArray dalei_Array = new JSONArray();
                        String oldLeixing = "";
                        String oldDalei = "";
                        // Groups rows into typeList by runs. Consecutive rows with the same 业务类型
                        // and 大类 share one array; a new 大类 closes the previous array into
                        // dalei_json; a new 业务类型 closes dalei_json into a bean. Rows of one type
                        // or category that are not adjacent are split or overwritten, so the
                        // query's row order matters.
                        for (int i = 0; i < data.size(); i++) {
                            JSONObject json = data.get(i);
                            String leixing = json.getString("业务类型");
                            String dalei = json.getString("大类");
                            String xiaolei = json.getString("小类");
                            String shuoming = json.getString("描述");
                            String number = json.getString("事项编号");
                            if (i == 0) {
                                oldDalei = dalei;
                                oldLeixing = leixing;
                            }
                            // Example: rows (A,X,x1), (A,X,x2), (A,Y,y1), (B,Z,z1) give two beans,
                            // A with {X:[x1,x2], Y:[y1]} and B with {Z:[z1]}; B is added after the
                            // loop.
                            if (oldDalei.equals(dalei) && oldLeixing.equals(leixing)) {
                                com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
                                // Each sub-item is a one-key object whose value joins description
                                // and item number with !@!, the separator refreshthree splits on.
                                temp.put(xiaolei, shuoming + "!@!" + number);
                                dalei_Array.add(temp);
                            } else {
                                dalei_json.put(oldDalei, dalei_Array);
                                oldDalei = dalei;
                                dalei_Array = new JSONArray();
                                com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
                                temp.put(xiaolei, shuoming + "!@!" + number);
                                dalei_Array.add(temp);
                            }
                            // When the type changes, the else branch above has already put the old
                            // category's array into dalei_json. This block saves the finished type
                            // and restarts both the category map and the array with the current
                            // row.
                            if (!oldLeixing.equals(leixing)) {//赋值dalei_json给oldleixing
                                BussinessTypeInfoBean bean = new BussinessTypeInfoBean();
                                bean.setKey(oldLeixing);
                                bean.setJson(dalei_json);
                                typeList.add(bean);
                                //覆盖
                                oldLeixing = leixing;
                                dalei_json = new com.alibaba.fastjson.JSONObject();
                                dalei_Array = new JSONArray();
                                com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
                                temp.put(xiaolei, shuoming + "!@!" + number);
                                dalei_Array.add(temp);
                            }
                        }
                        // Closes the last open category and type, which the loop itself never
                        // saves.
                        dalei_json.put(oldDalei, dalei_Array);
                        BussinessTypeInfoBean bean = new BussinessTypeInfoBean();
                        bean.setKey(oldLeixing);
                        bean.setJson(dalei_json);
                        typeList.add(bean);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return data2;
            }

            @Override
            protected void onError(String error) {

            }

            @Override
            protected void onFinish(List<JSONObject> jsonObjects) {
                if ("社区".equals(entre)) {
                    setShequSpinner(viewID, jsonObjects);
                } else {
                    autoSpinnerData(viewID);
                    setStreetSpinner(viewID, jsonObjects);
                }
            }
        }.execute();
    }

    /**
     * 设置社区spinner
     */
    private void setShequSpinner(int viewID, List<JSONObject> jsonObjects) {
        // Lists each row's _id as a community name. A row without _id throws before the spinner is
        // set, leaving it unchanged.
        try {
            List<String> shequList = new ArrayList<>();
            if (shequList != null) {
                shequList.clear();
            }
            for (JSONObject object : jsonObjects) {
                shequList.add(object.getString("_id"));
            }
            Spinner shequSp = (Spinner) getCashMapView(viewID);
            setSpinnerData(shequList, shequSp);
            boolean sss = defaultPosIsExsit(shequ, shequList, shequSp);
            if (sss) {
                shequ = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置街道spinner
     */
    private void setStreetSpinner(int viewID, List<JSONObject> jsonObjects) {
        // Lists each row's _id as a street name in the spinner four indexes after the type
        // spinner. A row without _id throws before the spinner is set.
        try {
            List<String> streetList = new ArrayList<>();
            for (JSONObject object : jsonObjects) {
                streetList.add(object.getString("_id"));
            }
            //街道
            Spinner streetSp = (Spinner) getCashMapView(viewID + 4);
            setSpinnerData(streetList, streetSp);
            //设置默认值
            boolean sss = defaultPosIsExsit(street, streetList, streetSp);
            if (sss) {
                street = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动装在数据
     *
     * @param viewID 自动补填的view
     */
    private void autoSpinnerData(int viewID) {
        // Lists typeList keys in order in the type spinner, so spinner positions equal typeList
        // indices; type1 is preselected once.
        try {
            Spinner spinner = (Spinner) getCashMapView(viewID);
            ArrayList<String> list1 = new ArrayList<>();
            for (BussinessTypeInfoBean bean : typeList) {
                list1.add(bean.getKey());
            }
            setSpinnerData(list1, spinner);
            boolean sss = defaultPosIsExsit(type1, list1, spinner);
            if (sss) {
                type1 = "";
            }
        } catch (Exception e) {
            LogUtil.e("HeShiFragment:152项", e.toString());
        }
    }

    /**
     * Replaces the adapter on each call, which resets the spinner's items to list1.
     */
    private void setSpinnerData(List<String> list1, Spinner spinner) {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_style, list1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Selects the first entry equal to xxxxx and returns true. It returns false without changing
     * the selection when xxxxx is empty or not in the list. For example, B in [A, B, C] selects
     * position 1.
     */
    private boolean defaultPosIsExsit(String xxxxx, List<String> listdata, Spinner spinner) {
        boolean sss = false;
        int position = -1;
        if (!TextUtils.isEmpty(xxxxx)) {
            for (int i = 0; i < listdata.size(); i++) {
                if (xxxxx.equals(listdata.get(i))) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                spinner.setSelection(position, true);
                sss = true;
            }
            return sss;
        }
        return sss;
    }

    /******************************************************** 拍照 *****************************************************************************/
    public void photo(View view) {
        // Compares the current count with the group's required and maximum counts. With need 2 and
        // most 5: at 1 photo a prompt appears and confirming opens the camera; at 3 the camera
        // opens directly; at 5 the enough-photos dialog shows. If either count fails to parse,
        // both end at 0 and the enough-photos dialog always shows.
        if (getCaiJiHolder().getPhotoHandler().getAttList() != null) {
            int mostcount = 0;
            int needcount = 0;
            try {
                mostcount = Integer.parseInt(getCaiJiHolder().getTable().getPhotoGroup().getMostCount());
                needcount = Integer.parseInt(getCaiJiHolder().getTable().getPhotoGroup().getNeedCount());
            } catch (NumberFormatException e) {
                mostcount = 0;
            }
            int curCount = getCaiJiHolder().getPhotoHandler().getAttList().size();
            if (curCount < needcount) {
                PublicTools.showWebDialog(getActivity(), "提示", "请拍摄必需的照片：已拍" + curCount + "张仍需要" + (needcount - curCount) + "张",
                        new PublicTools.DialogAsk() {
                            @Override
                            public boolean confirm() {
                                getPhoto();
                                return false;
                            }

                            @Override
                            public boolean cancel() {
                                return false;
                            }
                        }, R.drawable.dialog_tip
                );
            } else if (curCount < mostcount) {
                getPhoto();
            } else {
                PublicTools.showWebDialog(getActivity(), "提示", "已拍摄足够的照片，如继续请先删除相应照片，谢谢！", false, R.drawable.dialog_ask);
            }
        }
    }

    /**
     * Name and final path of the photo being taken. getPhoto sets them and onActivityResult reads
     * them, so a second capture before the result arrives overwrites them.
     */
    private String sImageName = "";
    private String sFileFullPath = "";

    // 拍照
    private void getPhoto() {
        try {
            //拍照,新建拍照的临时区域
            sImageName = String.format("%s%s", FileUtils.getFileName(), ".jpg");
            File dir = new File(ConstantValue.ABSOLUTEPATH);
            if (!dir.exists()) dir.mkdirs();
            File imageTempFile = new File(ConstantValue.IMAGESPATH_TMP);
            if (!imageTempFile.exists()) imageTempFile.mkdirs();
            // The camera writes to IMAGESPATH_TMP under sImageName, and onActivityResult saves the
            // captioned copy to this path in ABSOLUTEPATH under the same name.
            sFileFullPath = String.format("%s%s", ConstantValue.ABSOLUTEPATH, sImageName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 加载路径
            Uri uri = Uri.fromFile(new File(ConstantValue.IMAGESPATH_TMP, sImageName));
            // 指定存储路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // 0-低质量、耗时短、体积小;1-高质量、耗时长、体积大
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO);
        } catch (Exception e) {
        }
    }

    /******************************************************** 拍照 *****************************************************************************/
}
