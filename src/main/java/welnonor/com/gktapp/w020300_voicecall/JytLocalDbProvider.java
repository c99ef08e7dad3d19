/*
 * Exposes four SQLite tables ("任务指令", "同步文件管理器", "用户", "楼栋信息") through a ContentProvider under the
 * authority com.welnonor.leaderdb. Every CRUD method first runs the URI through the shared static
 * MATCHER, and the match code picks both the table and whether the call targets the whole table or
 * one row by _id. Row-level codes add an _id condition to any caller selection, while table-level
 * codes pass the selection through untouched. The database comes from the helper created in
 * onCreate, so that callback must have run before any query, insert, update or delete. A URI that
 * matches nothing makes every method throw IllegalArgumentException.
 */
package welnonor.com.gktapp.w020300_voicecall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import welnonor.com.gktapp.lib.DBService_bak;

public class JytLocalDbProvider extends ContentProvider {
    /**
     * Supplies the SQLiteDatabase for each call. It stays null until onCreate assigns it.
     */
    private DBService_bak BPowerAndroidDBHelper;
    /**
     * Match codes come in pairs. The odd value addresses a whole table, and the even value after
     * it addresses one row of the same table by its numeric id.
     */
    private static final int RENWUZHILINGS = 1;
    private static final int RENWUZHILING = 2;
    private static final int FILEMANAGES = 3;
    private static final int FILEMANAGE = 4;
    private static final int YONGHUS = 5;
    private static final int YONGHU = 6;
    private static final int LOUDONGS = 7;
    private static final int LOUDONG = 8;
    private static final UriMatcher MATCHER;

    static {
        // With NO_MATCH, match() returns -1 for an unknown URI, which falls through to the default
        // branch of each switch.
        MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        MATCHER.addURI("com.welnonor.leaderdb", "renwuzhiling",RENWUZHILINGS);
        // The # wildcard accepts only a numeric segment. ".../renwuzhiling/12" matches code 2,
        // while ".../renwuzhiling/abc" matches nothing and is rejected.
        MATCHER.addURI("com.welnonor.leaderdb", "renwuzhiling/#",RENWUZHILING);
        MATCHER.addURI("com.welnonor.leaderdb", "filemanage",FILEMANAGES);
        MATCHER.addURI("com.welnonor.leaderdb", "filemanage/#",FILEMANAGE);
        MATCHER.addURI("com.welnonor.leaderdb", "yonghu",YONGHUS);
        MATCHER.addURI("com.welnonor.leaderdb", "yonghu/#",YONGHU);
        MATCHER.addURI("com.welnonor.leaderdb", "loudong",LOUDONGS);
        MATCHER.addURI("com.welnonor.leaderdb", "loudong/#",LOUDONG);
    }
    /**
     * Deletes rows of the matched table and returns how many were removed. For a table URI, a null
     * selection removes every row, as SQLiteDatabase.delete does with a null where clause.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count=0;
        SQLiteDatabase db=BPowerAndroidDBHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RENWUZHILINGS:
                count=db.delete("任务指令", selection, selectionArgs);
                break;
            case RENWUZHILING:
                // parseId reads the last path segment, and the id goes into the where clause as a
                // literal. selectionArgs still only fill ? placeholders in the caller's selection.
                // Example: ".../renwuzhiling/7" with selection "a=?" and args {"x"} gives "(a=?)
                // and _id=7" with args {"x"}.
                long id=ContentUris.parseId(uri);
                String where="_id="+id;
                // The parentheses keep an OR inside the caller's selection from escaping the _id
                // limit. A null or empty selection leaves just "_id=N".
                if(selection!=null && !"".equals(selection)){
                    where="("+selection+") and "+where;
                }
                count=db.delete("任务指令", where, selectionArgs);
                break;
            case FILEMANAGES:
                count=db.delete("同步文件管理器", selection, selectionArgs);
                break;
            case FILEMANAGE:
                long id1=ContentUris.parseId(uri);
                String where1="_id="+id1;
                if(selection!=null && !"".equals(selection)){
                    where1="("+selection+") and "+where1;
                }
                count=db.delete("同步文件管理器", where1, selectionArgs);
                break;
            case YONGHUS:
                count=db.delete("用户", selection, selectionArgs);
                break;
            case YONGHU:
                long id2=ContentUris.parseId(uri);
                String where2="_id="+id2;
                if(selection!=null && !"".equals(selection)){
                    where2="("+selection+") and "+where2;
                }
                count=db.delete("用户", where2, selectionArgs);
                break;
            case LOUDONGS:
                count=db.delete("楼栋信息", selection, selectionArgs);
                break;
            case LOUDONG:
                long id3=ContentUris.parseId(uri);
                String where3="_id="+id3;
                if(selection!=null && !"".equals(selection)){
                    where3="("+selection+") and "+where3;
                }
                count=db.delete("楼栋信息", where3, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknow Uri:"+uri.toString());
        }
        return count;
    }

    /**
     * Returns "vnd.android.cursor.dir/..." for table URIs and "vnd.android.cursor.item/..." for
     * row URIs, reusing the path word of the URI after the slash.
     */
    @Override
    public String getType(Uri uri) {
        String type="";
        switch (MATCHER.match(uri)) {
            case RENWUZHILINGS:
                type="vnd.android.cursor.dir/renwuzhiling";
                break;
            case RENWUZHILING:
                type="vnd.android.cursor.item/renwuzhiling";
                break;
            case FILEMANAGES:
                type="vnd.android.cursor.dir/filemanage";
                break;
            case FILEMANAGE:
                type="vnd.android.cursor.item/filemanage";
                break;
            case YONGHUS:
                type="vnd.android.cursor.dir/yonghu";
                break;
            case YONGHU:
                type="vnd.android.cursor.item/yonghu";
                break;
            case LOUDONGS:
                type="vnd.android.cursor.dir/loudong";
                break;
            case LOUDONG:
                type="vnd.android.cursor.item/loudong";
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri:"+uri.toString());
        }
        return type;
    }

    /**
     * Inserts one row and returns its URI. Only table URIs are accepted here; a row URI such as
     * ".../yonghu/3" has no case and throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db=BPowerAndroidDBHelper.getWritableDatabase();
        Uri insertUri = null;
        switch (MATCHER.match(uri)) {
            case RENWUZHILINGS:
                // "_id" is the null column hack: with empty values, SQLite still gets an insert
                // that names _id with NULL. insert returns the new rowid, or -1 on failure, in
                // which case the returned URI ends in "/-1".
                Long rovid=db.insert("任务指令", "_id", values);
                // Appending the rowid gives a row URI that matches the row code of the same table,
                // so callers can pass it straight back to query, update or delete.
                insertUri = ContentUris.withAppendedId(uri, rovid);
                //用来通知数据的变化
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;
            case FILEMANAGES:
                Long rovid1=db.insert("同步文件管理器", "_id", values);
                insertUri = ContentUris.withAppendedId(uri, rovid1);
                //用来通知数据的变化
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;
            case YONGHUS:
                Long rovid2=db.insert("用户", "_id", values);
                insertUri = ContentUris.withAppendedId(uri, rovid2);
                //用来通知数据的变化
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;
            case LOUDONGS:
                Long rovid3=db.insert("楼栋信息", "_id", values);
                insertUri = ContentUris.withAppendedId(uri, rovid3);
                //用来通知数据的变化
                this.getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri:"+uri.toString());
        }
        return insertUri;
    }

    /**
     * Only creates the helper. Each operation then gets its database by calling
     * getWritableDatabase on it.
     */
    @Override
    public boolean onCreate() {
        BPowerAndroidDBHelper=new DBService_bak(getContext());
        return false;
    }

    /**
     * Returns a cursor over the matched table, or over the single row for a row URI. groupBy and
     * having are always null, and projection and sortOrder go through unchanged. For a table URI,
     * a null selection returns all rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db=BPowerAndroidDBHelper.getWritableDatabase();
        Cursor cursor = null;
        switch (MATCHER.match(uri)) {
            case RENWUZHILINGS:
                cursor=db.query("任务指令", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RENWUZHILING:
                // Builds the row filter the same way as in delete: "_id=N", prefixed by
                // "(selection) and " when a non-empty selection is given.
                long id=ContentUris.parseId(uri);
                String where="_id="+id;
                if(selection!=null && !"".equals(selection)){
                    where="("+selection+") and "+where;
                }
                cursor=db.query("任务指令", projection, where, selectionArgs, null, null, sortOrder);
                break;
            case FILEMANAGES:
                cursor=db.query("同步文件管理器", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case FILEMANAGE:
                long id1=ContentUris.parseId(uri);
                String where1="_id="+id1;
                if(selection!=null && !"".equals(selection)){
                    where1="("+selection+") and "+where1;
                }
                cursor=db.query("同步文件管理器", projection, where1, selectionArgs, null, null, sortOrder);
                break;
            case YONGHUS:
                cursor=db.query("用户", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case YONGHU:
                long id2=ContentUris.parseId(uri);
                String where2="_id="+id2;
                if(selection!=null && !"".equals(selection)){
                    where2="("+selection+") and "+where2;
                }
                cursor=db.query("用户", projection, where2, selectionArgs, null, null, sortOrder);
                break;
            case LOUDONGS:
                cursor=db.query("楼栋信息", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LOUDONG:
                long id3=ContentUris.parseId(uri);
                String where3="_id="+id3;
                if(selection!=null && !"".equals(selection)){
                    where3="("+selection+") and "+where3;
                }
                cursor=db.query("楼栋信息", projection, where3, selectionArgs, null, null, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("Unknow Uri:"+uri.toString());
        }
        return cursor;
    }

    /**
     * Applies values and returns the number of changed rows. Row URIs narrow the update with the
     * same "(selection) and _id=N" rule used by delete and query.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count=0;
        SQLiteDatabase db=BPowerAndroidDBHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RENWUZHILINGS:
                count = db.update("任务指令", values, selection, selectionArgs);
                break;
            case RENWUZHILING:
                long id=ContentUris.parseId(uri);
                String where="_id="+id;
                if(selection !=null && !"".equals(selection)){
                    where="("+selection+") and "+where;
                }
                count = db.update("任务指令", values, where, selectionArgs);
                break;
            case FILEMANAGES:
                count = db.update("同步文件管理器", values, selection, selectionArgs);
                break;
            case FILEMANAGE:
                long id1=ContentUris.parseId(uri);
                String where1="_id="+id1;
                if(selection !=null && !"".equals(selection)){
                    where1="("+selection+") and "+where1;
                }
                count = db.update("同步文件管理器", values, where1, selectionArgs);
                break;
            case YONGHUS:
                count = db.update("用户", values, selection, selectionArgs);
                break;
            case YONGHU:
                long id2=ContentUris.parseId(uri);
                String where2="_id="+id2;
                if(selection !=null && !"".equals(selection)){
                    where2="("+selection+") and "+where2;
                }
                count = db.update("用户", values, where2, selectionArgs);
                break;
            case LOUDONGS:
                count = db.update("楼栋信息", values, selection, selectionArgs);
                break;
            case LOUDONG:
                long id3=ContentUris.parseId(uri);
                String where3="_id="+id3;
                if(selection !=null && !"".equals(selection)){
                    where3="("+selection+") and "+where3;
                }
                count = db.update("楼栋信息", values, where3, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknow Uri:"+uri.toString());
        }
        return count;
    }

}
