/*
 * Wraps SQLiteOpenHelper to open read and write connections lazily and keep them until closeDb.
 * onCreate and onUpgrade do nothing, so any schema comes from SQL run through execSQL.
 * beforeInsert and afterInsert bracket bulk inserts with an optional transaction, with locking
 * turned off between the two calls. execSQL turns any exception into a log entry and -1. query
 * returns a raw Cursor that the caller must close.
 */
package bpower.mobile.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * BPower符合Android要求的SQLiteOpenHelper, 用于管理数据库连接对象. <br>
 * 
 * 本类封装了Android本地SQLite数据库的连接方法, 主要包括, 建库, 更新库, beforeInsert, afterInsert
 * 等方法, 供上层调用.
 * 
 * @see BPowerAndroidDBFactory
 *
 */
class BPowerAndroidDBHelper extends SQLiteOpenHelper
{
	// 当前数据库版本号
	private static final int DATABASE_VERSION = 3;

    /**
     * 缺省写数据库
     */
    private SQLiteDatabase m_dbWrite; 

    /**
     * 缺省读数据库
     */
    private SQLiteDatabase m_dbRead;

    /**
     * 构造
     * @param ctx 语境对象
     * @param sDBName 数据库名字
     */
    public BPowerAndroidDBHelper(Context ctx, String sDBName)
    {
        // No cursor factory is passed, so Android's default cursors are used.
        super(ctx, sDBName, null, DATABASE_VERSION);
    }

    /* 创建数据库时不做处理.
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }
    
    /* 升级数据库时不做处理.
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
    
    /**
     * 开始批量插入.
     * 
     * @param bBatch 是否带事务处理
     */
    public void beforeInsert(boolean bBatch)
    {
        // The write connection is opened on first use and reused afterwards.
        if (m_dbWrite == null)
        {
            m_dbWrite = this.getWritableDatabase();
        }
        
        // Locking stays off until afterInsert runs, so every beforeInsert call must be paired with
        // an afterInsert call.
        m_dbWrite.setLockingEnabled(false);
        if (bBatch)
            m_dbWrite.beginTransaction();
    }

    /**
     * 批量插入结束.
     * 
     * @param bBatch 是否带事务处理
     * @param bSucc 是否成功
     */
    public void afterInsert( boolean bBatch, boolean bSucc)
    {
        // 声明事务结束, 并尝试commit
        if (bBatch)
        {
            // Without setTransactionSuccessful, endTransaction rolls the batch back, so a failed
            // batch leaves no rows behind.
            if (bSucc)
            {
                m_dbWrite.setTransactionSuccessful(); // 声明成功, 提交
            }
            // afterInsert relies on beforeInsert having opened m_dbWrite.
            m_dbWrite.endTransaction();                 // 结束事务
        }

        // 恢复Locking状态
        m_dbWrite.setLockingEnabled(true);

    }
    
    
    /**
     * 执行SQL语句, 不期望有返回结果. 
     * 
     * @param sSQL SQL语句
     * @param yArgs 参数
     * @return 成功返回0, 失败返回-1
     */
    public int execSQL(String sSQL, Object[] yArgs)
    {
        if (m_dbWrite == null)
        {
            m_dbWrite = this.getWritableDatabase();
        }

        // An exception is logged and reported as -1 instead of being thrown, so callers must check
        // the return value.
        int Result = 0;
        try
        {
            m_dbWrite.execSQL(sSQL, yArgs);
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
            Result = -1;
        }
        return Result;
    }

    /**
     * 执行SQL语句, 不期望有返回结果. 
     * 
     * @param sSQL SQL语句
     * @return 成功返回0, 失败返回-1
     */
    public int execSQL(String sSQL)
    {
        if (m_dbWrite == null)
        {
            m_dbWrite = this.getWritableDatabase();
        }

        int Result = 0;
        try
        {
            m_dbWrite.execSQL(sSQL);
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
            Result = -1;
        }
        return Result;

    }
    
    /**
     * 关闭数据库的读写连接
     */
    public void closeDb()
    {
        // After closing, the fields are nulled so the next execSQL or query call reopens the
        // connection lazily.
        if (this.m_dbWrite != null)
        {
            this.m_dbWrite.close();
            this.m_dbWrite = null;
        }
        
        if (this.m_dbRead != null)
        {
            this.m_dbRead.close();
            this.m_dbRead = null;
        }
    }

    /**
     * Runs a raw query on a lazily opened read connection. The returned cursor belongs to the
     * caller, who must close it.
     */
    public Cursor query(String sSQL, String[] yArgs)
    {
        if (m_dbRead == null)
        {
            m_dbRead = this.getReadableDatabase();
        }

        Cursor cursor = m_dbRead.rawQuery(sSQL, yArgs);

        return cursor;
    }
}
