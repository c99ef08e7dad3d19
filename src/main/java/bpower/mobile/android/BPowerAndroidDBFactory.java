/*
 * Hands out database helpers and caches them in a map, keyed by the database name together with
 * the identity of the context. Repeated requests for the same pair return the same helper and its
 * open connections. Entries are never removed in this class.
 */
package bpower.mobile.android;

import android.content.Context;

import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;

import java.util.HashMap;

/**
 * 与Android语境关联的BPowerAndroidDBHelper对象工厂.
 * 
 * 同一数据库名与同一语境对象对应的Helper对象唯一.
 *
 */
class BPowerAndroidDBFactory extends BPowerObject
{
    /**
     * 数据库Helper映射表. 用于避免对同一个数据库对象反复进行打开关闭的操作.
     */
    private HashMap<String, BPowerAndroidDBHelper> m_cMap = new HashMap<String, BPowerAndroidDBHelper>();

    /**
     * 初始化
     */
    public BPowerAndroidDBFactory()
    {
        super();
    }

    /**
     * 生成关联的Helper对象. 以数据库名和语境对象作为标识, 如果语境对象与之前不一致, 
     * 会重新生成.
     * @param ctx 语境对象
     * @param sConnStr 数据库连接串
     * @return 关联的Helper对象
     */
    public BPowerAndroidDBHelper createHelper(Context ctx, String sConnStr)
    {
        // The connection string is split into key/value pairs, and only "Data Source" is used. A
        // missing or empty value falls back to the system's default database name.
        HashMap<String, String> cStrList = Delphi.splitConnectionString(sConnStr);
        String sDBName;

        // 首先提取DBName
        if (cStrList.containsKey("Data Source"))
        {
            sDBName = cStrList.get("Data Source");
        }
        else
        {
            sDBName = "";
        }

        if (Delphi.Length(sDBName) <= 0)
            sDBName = BPowerSystemParameters.DATABASE_NAME;

        BPowerAndroidDBHelper cHelper;
        // The key joins the name and the context hash code, for example "app.db@12345". The same
        // database requested from a different context therefore gets a new helper.
        String sObjName = String.format("%s@%d", sDBName, ctx.hashCode());

        if (!m_cMap.containsKey(sObjName))
        {
            cHelper = new BPowerAndroidDBHelper(ctx, sDBName);
            m_cMap.put(sObjName, cHelper);
        }
        else
            cHelper = m_cMap.get(sObjName);

        return cHelper;
    }
}
