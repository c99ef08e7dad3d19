/*
 * Wraps SQLiteOpenHelper for bpower.db at version 3. It opens one writable and one readable handle
 * on first use and reuses them afterwards. The helper's create and upgrade hooks do nothing, so it
 * makes no tables itself.
 */
package welnonor.com.gktapp.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBService_bak extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bpower.db";
    private static final int DATABASE_VERSION = 3;
    private SQLiteDatabase dbWrite;
    private SQLiteDatabase dbRead;

    public DBService_bak(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void execSQL(String sql, Object[] args) {
        if (dbWrite == null) {
            dbWrite = getWritableDatabase();
        }
        try {
            // Errors from the statement are printed and swallowed, so callers cannot tell a failed
            // write from a successful one.
            dbWrite.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void execSQL(String sql) {
        if (dbWrite == null) {
            dbWrite = getWritableDatabase();
        }
        try {
            dbWrite.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeDb() {
        // 只关闭已打开的连接
        if (dbWrite != null) {
            dbWrite.close();
        }
        if (dbRead != null) {
            dbRead.close();
        }
    }

    /**
     * The returned Cursor belongs to the caller, who must close it before closeDb is called.
     */
    public Cursor query(String sql, String[] args) {

        if (dbRead == null) {
            dbRead = getReadableDatabase();
        }
        Cursor cursor = dbRead.rawQuery(sql, args);
        return cursor;
    }

}
