/*
 * Holds a query's result code, error text and the provider's Cursor, each set and read as is. The
 * model never closes the cursor; that is left to whoever reads it.
 */
package welnonor.com.gktapp.common.data.model;

import android.database.Cursor;

/**
 * Result of a mobile data query as the provider's cursor.
 */
public class CommonQueryCursorModel {
    private String errors;
    private int resultCode;
    private Cursor cursor;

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

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
}
