/*
 * Creates and versions the SQLite database that holds the message table, whose column names come
 * from MessagePersistenceContract.MessageEntry. onCreate builds the table directly at
 * DATABASE_VERSION. onUpgrade handles only an old version of 1, rebuilding the table inside one
 * transaction. Other old versions leave the database unchanged.
 */
package welnonor.com.gktapp.order.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 消息数据库操作类
 */
public class MessageDBHelper extends SQLiteOpenHelper{

    /**
     * Raising this makes the framework call onUpgrade with the stored version, and only old
     * version 1 has a case there.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "bpowergkt.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";

    private static final String COMMA_SEP = ",";
    /**
     * Column order matters for upgrades: INSERT_DATA copies rows by position, so the version 1
     * table must hold exactly these columns in this order minus the last one, conversationstate.
     * The state and localpath columns are declared without a type.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + MessagePersistenceContract.MessageEntry.TABLE_NAME + " (" +
                    MessagePersistenceContract.MessageEntry._ID + " INTEGER PRIMARY KEY," +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_CONTENT + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_CONTENT_TYPE + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_MESSAGE_TYPE + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_SENDER_ID + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_SENDER_NAME + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_SENDER_ORG_ID + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_SENDER_TIME + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_RECEIVER_ID + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_RECEIVER_NAME + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_RECEIVER_TIME + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_CONVERSATION_ID + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_SIGN_STATE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_LOCALPATH + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_FILENAME + TEXT_TYPE + COMMA_SEP +
                    MessagePersistenceContract.MessageEntry.COLUMN_NAME_CONVERSATION_STATE + TEXT_TYPE +
                    " )";
    //版本升级里用到的SQL语句
    private static final String CREATE_TEMP_MESSAGE="alter table message rename to _temp_message"; //将message表改名为临时表

    /**
     * The trailing null fills conversationstate, the one column the old table lacks.
     */
    private static final String INSERT_DATA="insert into message select *,null from _temp_message";  //将数据转换到新表中

    private static final String DROP_MESSAGE="drop table _temp_message";                   //删除临时表


    public MessageDBHelper(Context context){
        super(context , DATABASE_NAME , null , DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int currentVersion) {
        switch (oldVersion){
            case 1:
                if(currentVersion > 1){
                    //开启事务
                    sqLiteDatabase.beginTransaction();
                    try {
                        // If any step throws, the transaction is never marked successful, so
                        // endTransaction rolls it back and the old table stays as it was. The
                        // error is logged rather than rethrown.
                        upgradeDatabaseToVersion1(sqLiteDatabase);
                        //事务设置成功
                        sqLiteDatabase.setTransactionSuccessful();
                    }catch (Throwable ex){
                        Log.e("OkHttpUtils",ex.getMessage() , ex);
                    }finally {
                        //结束事务
                        sqLiteDatabase.endTransaction();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 版本升级 重建message表并迁移旧数据，新增的最后一列置空
     * @param sqLiteDatabase
     *
     */
    private void upgradeDatabaseToVersion1(SQLiteDatabase sqLiteDatabase){
        // The order is required: the rename frees the name "message" before the new table is
        // created, and the copy must finish before the temporary table is dropped.
        sqLiteDatabase.execSQL(CREATE_TEMP_MESSAGE);   //首先将message表改名为_temp_message
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);    //新建message表
        //然后将_temp_message的数据复制到新建的message表中，再使用DROP_MESSAGE删除临时表
        sqLiteDatabase.execSQL(INSERT_DATA);
        sqLiteDatabase.execSQL(DROP_MESSAGE);
    }
}
