/*
 * Holds a query's result code, error text and rows of ordered key/value pairs.
 */
package welnonor.com.gktapp.common.data.model;

import java.util.List;

/**
 * Result of a mobile data query as rows of column name/value pairs. resultCode is the provider's
 * result (negative on failure) and errors its message.
 */
public class CommonQueryModel {
    private String errors;
    private int resultCode;
    /**
     * The outer list holds rows and the inner list holds that row's columns in order. Finding a
     * column by name means scanning the inner list for a matching key; null until set.
     */
    private List<List<ResultsBean>> results;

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

    public List<List<ResultsBean>> getResults() {
        return results;
    }

    public void setResults(List<List<ResultsBean>> results) {
        this.results = results;
    }

    /** One column of a row. */
    public static class ResultsBean {
        /**
         * The column name as the provider returned it.
         */
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
