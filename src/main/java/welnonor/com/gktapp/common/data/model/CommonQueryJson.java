/*
 * Holds a query's result code, error text and rows. Each row is one JSON object of column values,
 * so a column is read by name.
 */
package welnonor.com.gktapp.common.data.model;

import org.json.JSONObject;

import java.util.List;

/**
 * Result of a mobile data query as one JSON object per row.
 */
public class CommonQueryJson {
    private String errors;
    private int resultCode;
    /**
     * Null until setJsonList is called.
     */
    private List<JSONObject> jsonList;

    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<JSONObject> getJsonList() {
        return jsonList;
    }

    public void setJsonList(List<JSONObject> jsonList) {
        this.jsonList = jsonList;
    }
}
