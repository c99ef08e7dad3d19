/*
 * Holds one push-message record and converts it to and from a flat JSON string and an Android
 * Parcel. setTuiSongJson parses a JSON string into the fields, reading only the keys that belong
 * to the record's taskType. getTuiSongJson rebuilds the string from every field and caches it in
 * sJson. writeToParcel and CREATOR copy each field, plus that cached string, in one fixed order so
 * the record can pass between Android components. Initializers, null-ignoring setters and the
 * parse helpers keep most fields non-null, but huiHuaBianHao, sRenWuId and sLinShiZuId start as
 * null.
 */
package welnonor.com.gktapp.w020001_diaoduguanli;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TuiSongDataItem implements Parcelable {
    /**
     * Holds the last JSON text given to setTuiSongJson or built by getTuiSongJson. No getter reads
     * it back, so it can lag behind later setter calls until getTuiSongJson runs again.
     */
    private String sJson = "";
    private String sTuiSongNeiRong = "";
    private String sTuiSongRenId = "";
    private String sTuiSongRenClientId = "";
    private String sTuiSongRenName = "";
    /**
     * Kept as an int and parsed with getJsonInt, so an absent or non-numeric ShiFouYiChuLi key
     * leaves 0.
     */
    private int bShiFouYiChuLi = 0;
    private String sUrl = "";
    private int iTuiSongLeixing = 0;
    private String sRenWuAddress = "";
    private String sRenWuDesc = "";
    /**
     * Latitude and longitude default to 0.0 and are parsed only for task types 0, 1 and 3.
     */
    private double sLat;
    private double sLnt;
    /**
     * These flag fields are plain ints. Parsing sets them only in the 0/1/3 branch, and a missing
     * key gives 0.
     */
    private int hasAudio;
    private int hasVideo;
    private int hasPic;
    private int hasText;
    private int isMergency;
    /**
     * Has no initializer, so it stays null until parsed or set; its setter also accepts null.
     */
    private String huiHuaBianHao;
    /**
     * Counts kept as strings; the "0" default survives only until a parse of type 0, 1 or 3, where
     * a missing key yields "".
     */
    private String picNum = "0";
    private String textLength = "0";
    /**
     * Chooses which block of keys setTuiSongJson reads; 2 and 4 select the alert and violation
     * fields.
     */
    private int taskType;
    private String sYuJingChePaiHao = "";
    private String sYuJingCheLiangZhaoPianUrl = "";
    /**
     * Travels under the JSON key "ZhiLingLaiLuan" and through the getter and setter of that name,
     * not under its own field name.
     */
    private int iZhiLingLaiYuan = 0;
    private String sShenQingQuXiaoYuanYin = "";
    private String sQuXiaoYuanYin = "";
    private String sFanKuiNeiRong = "";
    private String validDate = "";
    //预警 超载信息
    private String sYuJingZhiChaoDian = "";
    private String sYuJingCheXing = "";
    private String sYuJingShiCeZhongLiang = "";
    //违章信息
    private String sWeiZhangChePaiHao = "";
    private String sWeiZhangCheLiangZhaoPianUrl = "";
    //任务ID
    private String sRenWuId;
    //临时组ID
    private String sLinShiZuId;
    //推送时间
    private String sTuiSongShiJian = "";

    /**
     * Serializes every field, whatever the taskType, so the output can hold keys that
     * setTuiSongJson will skip when it reads them back.
     */
    public String getTuiSongJson() {
        try {
            // org.json's put drops a key whose value is null, so while huiHuaBianHao, sRenWuId or
            // sLinShiZuId are null their keys are simply missing from the output.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("TuiSongNeiRong", sTuiSongNeiRong);
            jsonObject.put("TuiSongRenId", sTuiSongRenId);
            jsonObject.put("TuiSongRenClientId", sTuiSongRenClientId);
            jsonObject.put("TuiSongRenName", sTuiSongRenName);
            jsonObject.put("sUrl", sUrl);
            jsonObject.put("ShiFouYiChuLi", bShiFouYiChuLi);
            jsonObject.put("TuiSongLeixing", iTuiSongLeixing);
            jsonObject.put("sRenWuAddress", sRenWuAddress);
            jsonObject.put("sRenWuDesc", sRenWuDesc);
            // put rejects NaN or infinite doubles with a JSONException. That aborts the build, and
            // the method then returns the previous sJson unchanged.
            jsonObject.put("sLat", sLat);
            jsonObject.put("sLnt", sLnt);
            jsonObject.put("hasAudio", hasAudio);
            jsonObject.put("hasVideo", hasVideo);
            jsonObject.put("hasPic", hasPic);
            jsonObject.put("hasText", hasText);
            jsonObject.put("isMergency", isMergency);
            jsonObject.put("huiHuaBianHao", huiHuaBianHao);
            jsonObject.put("picNum", picNum);
            jsonObject.put("textLength", textLength);
            jsonObject.put("taskType", taskType);
            jsonObject.put("YuJingChePaiHao", sYuJingChePaiHao);
            jsonObject.put("YuJingCheLiangZhaoPianUrl", sYuJingCheLiangZhaoPianUrl);
            jsonObject.put("ZhiLingLaiLuan", iZhiLingLaiYuan);
            jsonObject.put("ShenQingQuXiaoYuanYin", sShenQingQuXiaoYuanYin);
            jsonObject.put("QuXiaoYuanYin", sQuXiaoYuanYin);
            jsonObject.put("validDate", validDate);//推送有效时间
            jsonObject.put("FanKuiNeiRong", sFanKuiNeiRong);
            jsonObject.put("RenWuId", sRenWuId);
            jsonObject.put("LinShiZuId", sLinShiZuId);
            jsonObject.put("YuJingZhiChaoDian", sYuJingZhiChaoDian);
            jsonObject.put("YuJingCheXing", sYuJingCheXing);
            jsonObject.put("YuJingShiCeZhongLiang", sYuJingShiCeZhongLiang);
            jsonObject.put("WeiZhangChePaiHao", sWeiZhangChePaiHao);
            jsonObject.put("WeiZhangCheLiangZhaoPianUrl", sWeiZhangCheLiangZhaoPianUrl);
            jsonObject.put("ZhiLingTuiSongShiJian", sTuiSongShiJian);
            // Caches the result so writeToParcel sends this exact text as its first value.
            sJson = jsonObject.toString();
        } catch (JSONException e) {
        }
        // Returns the previous sJson (initially "") if building failed, rather than a partial
        // object.
        return sJson;
    }

    /**
     * Stores the raw text first, so sJson is updated even if the text is not valid JSON and no
     * other field changes. Fields outside the chosen branch are not reset. For example, parsing a
     * type 2 record after a type 0 one keeps the old sUrl and coordinates.
     */
    public void setTuiSongJson(String _sJson) {
        this.sJson = _sJson;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(_sJson);
            // taskType has to be read before the switch, because it decides which keys are read
            // next.
            this.taskType = getJsonInt(jsonObject, "taskType");
            this.sTuiSongNeiRong = getJsonString(jsonObject, "TuiSongNeiRong");
            this.sTuiSongRenId = getJsonString(jsonObject, "TuiSongRenId");
            this.sTuiSongRenClientId = getJsonString(jsonObject, "TuiSongRenClientId");
            this.sTuiSongRenName = getJsonString(jsonObject, "TuiSongRenName");
            this.sTuiSongShiJian = getJsonString(jsonObject, "ZhiLingTuiSongShiJian");
            // Types 0, 1 and 3 share the task fields, 2 reads alert data and 4 reads violation
            // data. Any other value, e.g. 5, reads only the common keys before and after the
            // switch.
            switch (taskType) {
                case 0:
                case 1:
                case 3:
                    this.sUrl = getJsonString(jsonObject, "sUrl");
                    this.bShiFouYiChuLi = getJsonInt(jsonObject, "ShiFouYiChuLi");
                    this.iTuiSongLeixing = getJsonInt(jsonObject, "TuiSongLeixing");
                    this.sRenWuAddress = getJsonString(jsonObject, "sRenWuAddress");
                    this.sRenWuDesc = getJsonString(jsonObject, "sRenWuDesc");
                    this.sLat = getJsonDouble(jsonObject, "sLat");
                    this.sLnt = getJsonDouble(jsonObject, "sLnt");
                    this.hasAudio = getJsonInt(jsonObject, "hasAudio");
                    this.hasVideo = getJsonInt(jsonObject, "hasVideo");
                    this.hasPic = getJsonInt(jsonObject, "hasPic");
                    this.hasText = getJsonInt(jsonObject, "hasText");
                    this.isMergency = getJsonInt(jsonObject, "isMergency");
                    this.huiHuaBianHao = getJsonString(jsonObject, "huiHuaBianHao");
                    this.picNum = getJsonString(jsonObject, "picNum");
                    this.textLength = getJsonString(jsonObject, "textLength");
                    // Only types 0 and 1 carry the cancellation and feedback texts. A type 3
                    // record keeps whatever those fields held before.
                    if (taskType == 0 || taskType == 1) {
                        // A missing key reads as "", like the other keys read through getJsonString.
                        this.sShenQingQuXiaoYuanYin = getJsonString(jsonObject, "ShenQingQuXiaoYuanYin");
                        this.sQuXiaoYuanYin = getJsonString(jsonObject, "QuXiaoYuanYin");
                        this.sFanKuiNeiRong = getJsonString(jsonObject, "FanKuiNeiRong");
                    }
                    this.validDate = getJsonString(jsonObject, "validDate");
                    break;
                case 2://报警
                    this.sYuJingChePaiHao = getJsonString(jsonObject, "YuJingChePaiHao");
                    // Unlike getJsonString, getString throws when the key is absent. The exception
                    // jumps to the catch and skips every later line, including the three reads
                    // after the switch.
                    this.sYuJingCheLiangZhaoPianUrl = jsonObject.getString("YuJingCheLiangZhaoPianUrl");
                    this.sYuJingZhiChaoDian = jsonObject.getString("YuJingZhiChaoDian");
                    this.sYuJingCheXing = jsonObject.getString("YuJingCheXing");
                    this.sYuJingShiCeZhongLiang = jsonObject.getString("YuJingShiCeZhongLiang");
                    break;
                case 4: //违章信息
                    this.sWeiZhangChePaiHao = getJsonString(jsonObject, "WeiZhangChePaiHao");
                    // Throws on an absent key like the alert reads above, which leaves
                    // iZhiLingLaiYuan, sRenWuId and sLinShiZuId unchanged.
                    this.sWeiZhangCheLiangZhaoPianUrl = jsonObject.getString("WeiZhangCheLiangZhaoPianUrl");
                    break;
                default:
                    break;
            }
            // Read for every type, but only when no earlier getString in the switch has thrown.
            this.iZhiLingLaiYuan = getJsonInt(jsonObject, "ZhiLingLaiLuan");
            this.sRenWuId = getJsonString(jsonObject, "RenWuId");
            this.sLinShiZuId = getJsonString(jsonObject, "LinShiZuId");
        } catch (JSONException e) {
        }
    }

    /**
     * Gives "" for an absent key and also when getString fails, so the caller never sees an
     * exception for this key.
     */
    private String getJsonString(JSONObject jo, String key) {
        String sRet = "";
        if (jo.has(key)) {
            try {
                sRet = jo.getString(key);
            } catch (JSONException e) {
            }
        }
        return sRet;
    }

    /**
     * Gives 0 for an absent key. getInt accepts numbers and numeric strings, so "3" yields 3 while
     * "abc" throws inside and leaves 0.
     */
    private int getJsonInt(JSONObject jo, String key) {
        int iRet = 0;
        if (jo.has(key)) {
            try {
                iRet = jo.getInt(key);
            } catch (JSONException e) {
            }
        }
        return iRet;
    }

    /**
     * Same fallback scheme as getJsonInt. An absent or unparseable value gives 0.0.
     */
    private double getJsonDouble(JSONObject jo, String key) {
        double dRet = 0;
        if (jo.has(key)) {
            try {
                dRet = jo.getDouble(key);
            } catch (JSONException e) {
            }
        }
        return dRet;
    }


    public String getRenwuid() {
        return sRenWuId;
    }

    /**
     * Accepts null, unlike most string setters here. A null id then drops the RenWuId key from
     * getTuiSongJson.
     */
    public void setRenwuid(String _sRenwuid) {
        this.sRenWuId = _sRenwuid;
    }

    public String getsLinShiZuId() {
        return sLinShiZuId;
    }

    public void setsLinShiZuId(String sLinShiZuId) {
        this.sLinShiZuId = sLinShiZuId;
    }

    public String getWeiZhangCheLiangZhaoPianUrl() {
        return sWeiZhangCheLiangZhaoPianUrl;
    }

    /**
     * The null-checked setters ignore a null argument and keep the current value, so the field
     * never becomes null through them.
     */
    public void setWeiZhangCheLiangZhaoPianUrl(String sWeiZhangCheLiangZhaoPianUrl) {
        if (sWeiZhangCheLiangZhaoPianUrl != null)
            this.sWeiZhangCheLiangZhaoPianUrl = sWeiZhangCheLiangZhaoPianUrl;
    }

    public String getWeiZhangChePaiHao() {
        return sWeiZhangChePaiHao;
    }

    public void setWeiZhangChePaiHao(String sWeiZhangChePaiHao) {
        if (sWeiZhangChePaiHao != null)
            this.sWeiZhangChePaiHao = sWeiZhangChePaiHao;
    }

    public String getYuJingCheLiangZhaoPianUrl() {
        return sYuJingCheLiangZhaoPianUrl;
    }

    public void setYuJingCheLiangZhaoPianUrl(String _sYuJingCheLiangZhaoPianUrl) {
        if (_sYuJingCheLiangZhaoPianUrl != null)
            this.sYuJingCheLiangZhaoPianUrl = _sYuJingCheLiangZhaoPianUrl;
    }

    public String getYuJingChePaiHao() {
        return sYuJingChePaiHao;
    }

    public void setYuJingChePaiHao(String _sYuJingChePaiHao) {
        if (_sYuJingChePaiHao != null)
            this.sYuJingChePaiHao = _sYuJingChePaiHao;
    }

    public String getTuiSongRenClientId() {
        return sTuiSongRenClientId;
    }

    public void setTuiSongRenClientId(String _sTuiSongRenClientId) {
        if (_sTuiSongRenClientId != null)
            this.sTuiSongRenClientId = _sTuiSongRenClientId;
    }

    public String getTuiSongRenName() {
        return sTuiSongRenName;
    }

    public void setTuiSongRenName(String _sTuiSongRenName) {
        if (_sTuiSongRenName != null)
            this.sTuiSongRenName = _sTuiSongRenName;
    }

    public String getsUrl() {
        return sUrl;
    }

    public void setsUrl(String _sUrl) {
        if (_sUrl != null)
            this.sUrl = _sUrl;
    }

    public String getValidDate() {
        return validDate;
    }

    /**
     * No null check. A null validDate would be left out of the JSON and written to the parcel as
     * null.
     */
    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getTuiSongRenId() {
        return sTuiSongRenId;
    }

    public void setTuiSongRenId(String _sTuiSongRenId) {
        if (_sTuiSongRenId != null)
            this.sTuiSongRenId = _sTuiSongRenId;
    }

    public String getTuiSongNeiRong() {
        return sTuiSongNeiRong;
    }

    public void setTuiSongNeiRong(String _sTuiSongNeiRong) {
        if (_sTuiSongNeiRong != null)
            this.sTuiSongNeiRong = _sTuiSongNeiRong;
    }

    public int getShiFouYiChuLi() {
        return bShiFouYiChuLi;
    }

    /**
     * Values are stored as given; no range is enforced for this or the other int setters.
     */
    public void setShiFouYiChuLi(int _bShiFouYiChuLi) {
        this.bShiFouYiChuLi = _bShiFouYiChuLi;
    }

    /**
     * Reads iZhiLingLaiYuan; the method name follows the JSON key spelling.
     */
    public int getZhiLingLaiLuan() {
        return iZhiLingLaiYuan;
    }

    public void setZhiLingLaiLuan(int _iZhiLingLaiYuan) {
        this.iZhiLingLaiYuan = _iZhiLingLaiYuan;
    }

    public int getTuiSongLeixing() {
        return iTuiSongLeixing;
    }

    public void setTuiSongLeixing(int _iTuiSongLeixing) {
        this.iTuiSongLeixing = _iTuiSongLeixing;
    }

    public String getsRenWuAddress() {
        return sRenWuAddress;
    }

    public void setsRenWuAddress(String _sRenWuAddress) {
        if (_sRenWuAddress != null)
            this.sRenWuAddress = _sRenWuAddress;
    }

    public String getsRenWuDesc() {
        return sRenWuDesc;
    }

    public void setsRenWuDesc(String sRenWuDesc) {
        if (sRenWuDesc != null)
            this.sRenWuDesc = sRenWuDesc;
    }

    public double getsLat() {
        return sLat;
    }

    /**
     * Coordinates are stored as given; no range is checked.
     */
    public void setsLat(double sLat) {
        this.sLat = sLat;
    }

    public double getsLnt() {
        return sLnt;
    }

    public void setsLnt(double sLnt) {
        this.sLnt = sLnt;
    }

    public int getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(int hasAudio) {
        this.hasAudio = hasAudio;
    }

    public int getIsMergency() {
        return isMergency;
    }

    public void setIsMergency(int isMergency) {
        this.isMergency = isMergency;
    }

    public String getHuiHuaBianHao() {
        return huiHuaBianHao;
    }

    /**
     * Accepts null, so the huiHuaBianHao key can disappear from the next getTuiSongJson output.
     */
    public void setHuiHuaBianHao(String huiHuaBianHao) {
        this.huiHuaBianHao = huiHuaBianHao;
    }

    public int getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(int hasVideo) {
        this.hasVideo = hasVideo;
    }

    public int getHasPic() {
        return hasPic;
    }

    public void setHasPic(int hasPic) {
        this.hasPic = hasPic;
    }

    public int getHasText() {
        return hasText;
    }

    public void setHasText(int hasText) {
        this.hasText = hasText;
    }

    public String getPicNum() {
        return picNum;
    }

    /**
     * Ignores null so picNum keeps a string value, "0" by default.
     */
    public void setPicNum(String picNum) {
        if (picNum != null) {
            this.picNum = picNum;
        }
    }

    public String getTextLength() {
        return textLength;
    }

    public void setTextLength(String textLength) {
        if (textLength != null) {
            this.textLength = textLength;
        }
    }

    public int getTaskType() {
        return taskType;
    }

    /**
     * Changing the type here does not clear fields from another branch, and getTuiSongJson still
     * writes all of them.
     */
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getFanKuiNeiRong() {
        return sFanKuiNeiRong;
    }

    /**
     * Accepts null, like the other cancellation and feedback setters below.
     */
    public void setFanKuiNeiRong(String _sFanKuiNeiRong) {
        this.sFanKuiNeiRong = _sFanKuiNeiRong;
    }

    public String getShenQingQuXiaoYuanYin() {
        return sShenQingQuXiaoYuanYin;
    }

    public void setShenQingQuXiaoYuanYin(String shenQingQuXiaoYuanYin) {
        this.sShenQingQuXiaoYuanYin = shenQingQuXiaoYuanYin;
    }

    public String getQuXiaoYuanYin() {
        return sQuXiaoYuanYin;
    }

    public void setQuXiaoYuanYin(String quXiaoYuanYin) {
        this.sQuXiaoYuanYin = quXiaoYuanYin;
    }

    public String getYuJingShiCeZhongLiang() {
        return sYuJingShiCeZhongLiang;
    }

    public void setYuJingShiCeZhongLiang(String sYuJingShiCeZhongLiang) {
        if (sYuJingShiCeZhongLiang != null)
            this.sYuJingShiCeZhongLiang = sYuJingShiCeZhongLiang;
    }

    public String getYuJingCheXing() {
        return sYuJingCheXing;
    }

    public void setYuJingCheXing(String sYuJingCheXing) {
        if (sYuJingCheXing != null)
            this.sYuJingCheXing = sYuJingCheXing;
    }

    public String getYuJingZhiChaoDian() {
        return sYuJingZhiChaoDian;
    }

    public void setYuJingZhiChaoDian(String sYuJingZhiChaoDian) {
        if (sYuJingZhiChaoDian != null)
            this.sYuJingZhiChaoDian = sYuJingZhiChaoDian;
    }


    /**
     * Stores the time that getTuiSongJson writes as ZhiLingTuiSongShiJian. The setter name keeps
     * the field's s prefix, while the getter drops it.
     */
    public void setsTuiSongShiJian(String sTuiSongShiJian) {
        if (sTuiSongShiJian != null)
            this.sTuiSongShiJian = sTuiSongShiJian;
    }

    public String getTuiSongShiJian() {
        return sTuiSongShiJian;
    }

    /**
     * Rebuilds an item by assigning each field straight from the parcel, skipping both the setters
     * and setTuiSongJson. A null that was written therefore comes back as null.
     */
    public static final Parcelable.Creator<TuiSongDataItem> CREATOR = new Parcelable.Creator<TuiSongDataItem>() {
        @Override
        public TuiSongDataItem createFromParcel(Parcel source) {
            // Reads must follow the exact order of writeToParcel.
            TuiSongDataItem rowitem = new TuiSongDataItem();
            // sJson is restored as the cached text only; it is not parsed again, so the fields
            // below stay the source of each value.
            rowitem.sJson = source.readString();
            rowitem.sTuiSongRenId = source.readString();
            rowitem.sTuiSongRenClientId = source.readString();
            rowitem.sTuiSongRenName = source.readString();
            rowitem.sUrl = source.readString();
            rowitem.sTuiSongNeiRong = source.readString();
            rowitem.bShiFouYiChuLi = source.readInt();
            rowitem.iTuiSongLeixing = source.readInt();
            rowitem.sRenWuAddress = source.readString();
            rowitem.sRenWuDesc = source.readString();
            rowitem.sLat = source.readDouble();
            rowitem.sLnt = source.readDouble();
            rowitem.hasAudio = source.readInt();
            rowitem.hasVideo = source.readInt();
            rowitem.hasPic = source.readInt();
            rowitem.hasText = source.readInt();
            rowitem.isMergency = source.readInt();
            rowitem.huiHuaBianHao = source.readString();
            rowitem.picNum = source.readString();
            rowitem.textLength = source.readString();
            rowitem.taskType = source.readInt();
            rowitem.sYuJingChePaiHao = source.readString();
            rowitem.sYuJingCheLiangZhaoPianUrl = source.readString();
            rowitem.iZhiLingLaiYuan = source.readInt();
            rowitem.validDate = source.readString();
            rowitem.sFanKuiNeiRong = source.readString();
            rowitem.sRenWuId = source.readString();
            rowitem.sLinShiZuId = source.readString();
            rowitem.sYuJingShiCeZhongLiang = source.readString();
            rowitem.sYuJingCheXing = source.readString();
            rowitem.sYuJingZhiChaoDian = source.readString();
            rowitem.sWeiZhangChePaiHao = source.readString();
            rowitem.sWeiZhangCheLiangZhaoPianUrl = source.readString();
            rowitem.sShenQingQuXiaoYuanYin = source.readString();
            rowitem.sQuXiaoYuanYin = source.readString();
            rowitem.sTuiSongShiJian = source.readString();
            return rowitem;
        }

        @Override
        public TuiSongDataItem[] newArray(int size) {
            // Lets Parcel build typed arrays when a list or array of these items is unparcelled.
            return new TuiSongDataItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR field for field; adding,
        // removing or moving an entry on one side only shifts every later value.
        dest.writeString(sJson);
        dest.writeString(sTuiSongRenId);
        dest.writeString(sTuiSongRenClientId);
        dest.writeString(sTuiSongRenName);
        dest.writeString(sUrl);
        dest.writeString(sTuiSongNeiRong);
        dest.writeInt(bShiFouYiChuLi);
        dest.writeInt(iTuiSongLeixing);
        dest.writeString(sRenWuAddress);
        dest.writeString(sRenWuDesc);
        dest.writeDouble(sLat);
        dest.writeDouble(sLnt);
        dest.writeInt(hasAudio);
        dest.writeInt(hasVideo);
        dest.writeInt(hasPic);
        dest.writeInt(hasText);
        dest.writeInt(isMergency);
        dest.writeString(huiHuaBianHao);
        dest.writeString(picNum);
        dest.writeString(textLength);
        // taskType comes after the media fields on both sides. Moving it on only one side would
        // make the reader take a string as an int.
        dest.writeInt(taskType);
        dest.writeString(sYuJingChePaiHao);
        dest.writeString(sYuJingCheLiangZhaoPianUrl);
        dest.writeInt(iZhiLingLaiYuan);
        dest.writeString(validDate);
        dest.writeString(sFanKuiNeiRong);
        dest.writeString(sRenWuId);
        dest.writeString(sLinShiZuId);
        dest.writeString(sYuJingShiCeZhongLiang);
        dest.writeString(sYuJingCheXing);
        dest.writeString(sYuJingZhiChaoDian);
        dest.writeString(sWeiZhangChePaiHao);
        dest.writeString(sWeiZhangCheLiangZhaoPianUrl);
        dest.writeString(sShenQingQuXiaoYuanYin);
        dest.writeString(sQuXiaoYuanYin);
        // The last value written is the last read in createFromParcel; a new field must go at the
        // same position in both methods.
        dest.writeString(sTuiSongShiJian);
    }
}
