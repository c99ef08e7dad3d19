/*
 * Pairs a business type name with its fastjson category object, stored as given with no copy or
 * check.
 */
package welnonor.com.gktapp.pointxuncha.data.model;

import com.alibaba.fastjson.JSONObject;

/**
 * One business type of the event categories: its name and its categories as
 * {"大类": [{"小类": …}, …]}.
 */
public class BussinessTypeInfoBean {
    private String key;
    /**
     * Null until setJson is called.
     */
    private JSONObject json;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
