/*
 * Exports packet data into a local SQLite table and reads it back. Statements from the base
 * exporter run through a database helper that is shared per database name and context.
 * beforeInsert and afterInsert mark a batch around row inserts. The query methods build a SELECT
 * from the base class's field definition list m_cDefList and return a Cursor, which the caller
 * owns.
 */
package bpower.mobile.android;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import bpower.common.delphi.Delphi;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.SQLiteDBFieldDefine;
import bpower.mobile.packet.SQLiteDatasetExport;

/**
 * Android平台数据集导出器. <br>
 * 
 * 这是对SQLiteDatasetExport扩展的一个实现, 指定了insertRowWithBLOB方法的行为为true.
 * 具体的SQL执行建立在BPowerAndroidDBHelper的基础上.
 * 导出的数据集通过自定义的查询query方法来进行查询访问.
 * 
 * @see SQLiteDatasetExport
 * @see BPowerAndroidDBHelper
 * @see BPowerAndroidDBFactory
 *
 */
public class AndroidDatasetExport extends SQLiteDatasetExport 
{
    /**
     * A single static factory serves every exporter, so exports to the same database under the
     * same context reuse one helper and its open connections.
     */
    private static BPowerAndroidDBFactory m_cFactory = new BPowerAndroidDBFactory();
    
    private BPowerAndroidDBHelper m_cHelper;
    
    /**
     * 构造函数, 指定关联的后台数据库连接串, 导出后的表名和业务数据包.
     * 
     * @param ctx 语境对象
     * @param sConnStr   数据库连接串
     * @param sTblName  表名
     * @param cPkt 业务数据包
     */
    public AndroidDatasetExport(
            Context ctx,
            String sConnStr, 
            String sTblName,
            BPowerPacket cPkt)
    {
        super(sConnStr, sTblName, cPkt);
        // The helper is chosen from the "Data Source" entry in the connection string and from the
        // context.
        m_cHelper = m_cFactory.createHelper(ctx, sConnStr);
    }

    /* (non-Javadoc)
     * @see bpower.mobile.packet.SQLiteDatasetExport#insertRowWithBLOB()
     */
    @Override
    protected boolean insertRowWithBLOB()
    {
        return true;
    }

    /* 执行无返回SQL语句时回调事件
     * @see bpower.mobile.packet.SQLiteDatasetExport#execSQL(java.lang.String)
     */
    @Override
    public int execSQL(String sSQL)
    {
        // Null or blank SQL is skipped and returns 0, which is the same value the helper returns
        // on success.
        if (sSQL != null && sSQL.trim().length() > 0)
        {
            return m_cHelper.execSQL(sSQL);
        }
        return 0;
    }

    /* 执行无返回SQL语句时回调事件
     * @see bpower.mobile.packet.SQLiteDatasetExport#execSQL(java.lang.String, java.lang.Object[])
     */
    @Override
    public int execSQL(String sSQL, Object[] args)
    {
        if (sSQL != null && sSQL.trim().length() > 0)
        {
            return m_cHelper.execSQL(sSQL, args);
        }
        return 0;
    }

    /**
     * This must be followed by afterInsert with the same bBatch value, because the helper opens a
     * transaction here and only ends it there.
     */
    @Override
    public void beforeInsert(boolean bBatch)
    {
        m_cHelper.beforeInsert(bBatch);
    }

    
    /* 插入结束后回调的监听方法
     * @see bpower.mobile.packet.SQLiteDatasetExport#afterInsert(boolean, boolean)
     */
    @Override
    public void afterInsert(boolean bBatch, boolean bSucc)
    {
        m_cHelper.afterInsert(bBatch, bSucc);
    }

    /**
     * 查询导入的数据集, 默认选择所有列, 全部进行查询, AS名称为列名
     * 
     * @param yColAsNames 要查询的列别名
     * @return 查询结果
     */
    public Cursor query(String[] yColAsNames) 
    {
        StringBuffer sSQL = new StringBuffer(2048);
        sSQL.append("SELECT ");

        // With no alias array this is -1, so i < nFldNames is never true and every column is
        // written under its own name.
        int nFldNames = yColAsNames != null ? yColAsNames.length : -1;

        // Aliases are matched by definition index, not by output position. For example,
        // definitions ID, "", NAME with aliases a, b, c give "SELECT ID AS a,NAME AS c FROM T;",
        // and alias b is never used.
        int nMax = m_cDefList.size() - 1;
        for (int i = 0; i <= nMax; i++)
        {
            SQLiteDBFieldDefine cDef = (SQLiteDBFieldDefine) m_cDefList.get(i);
            String sFld = cDef.getFldName();
            if (sFld.length() <= 0)
                continue;
            // The comma goes before every field after the first one actually written.
            if (sSQL.length() > "SELECT ".length())
                sSQL.append(",");

            if (i < nFldNames)
            {
                sSQL.append(sFld);
                String sAs = yColAsNames[i];
                // An alias of length 0 leaves that column under its own name.
                if (Delphi.Length(sAs) > 0)
                {
                    sSQL.append(" AS ");
                    sSQL.append(sAs);
                }
            }
            else
            {
                sSQL.append(sFld);
            }
        }

        // The table name is inserted into the statement as it is, with no quoting.
        sSQL.append(String.format(" FROM %s;", m_sTblName));
        return m_cHelper.query(sSQL.toString(), null);
    }
    
    /**
     * 查询导入的数据集, 默认选择所有列, 全部进行查询, AS名称为列名
     * 
     * @param yColAsNames 要查询的列别名
     * @param orders 排序条件, 为空时不排序
     * @return 查询结果
     */
    public Cursor query(String[] yColAsNames, String orders) 
    {
        StringBuffer sSQL = new StringBuffer(2048);
        sSQL.append("SELECT ");

        int nFldNames = yColAsNames != null ? yColAsNames.length : -1;

        int nMax = m_cDefList.size() - 1;
        for (int i = 0; i <= nMax; i++)
        {
            SQLiteDBFieldDefine cDef = (SQLiteDBFieldDefine) m_cDefList.get(i);
            String sFld = cDef.getFldName();
            if (sFld.length() <= 0)
                continue;
            // The SELECT list is built exactly as in query(String[]); only the tail of the
            // statement differs.
            if (sSQL.length() > "SELECT ".length())
                sSQL.append(",");

            if (i < nFldNames)
            {
                sSQL.append(sFld);
                String sAs = yColAsNames[i];
                if (Delphi.Length(sAs) > 0)
                {
                    sSQL.append(" AS ");
                    sSQL.append(sAs);
                }
            }
            else
            {
                sSQL.append(sFld);
            }
        }
        // The ORDER BY clause is added only when orders is neither null nor empty.
        if (!TextUtils.isEmpty(orders)){
        	sSQL.append(String.format(" FROM %1s order by %2s;", m_sTblName, orders));
        }else sSQL.append(String.format(" FROM %s;", m_sTblName));
        return m_cHelper.query(sSQL.toString(), null);
    }

    /**
     * 灵活的的导出表查询方法, 直接执行自定义的SQL查询语句.
     * 
     * @param sSQL 构造的查询语句
     * @return 对应该查询的结果游标, 语句为空时返回null.
     */
    public Cursor customQuery(String sSQL)
    {
        // Blank or null SQL returns null rather than a cursor, so callers must check for null.
        if (sSQL != null && sSQL.trim().length() > 0)
        {
            return m_cHelper.query(sSQL, null);
        }
        return null;
    }
    

}
