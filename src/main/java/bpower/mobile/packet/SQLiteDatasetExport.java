/*
 * Writes a parsed dataset packet into an SQLite table by hooking into the PacketDatasetExport
 * walk. The end of the META block triggers createTable, which may drop the table first, and then
 * beforeInsert; every row end triggers insertRow with the current m_cValList; and the end of the
 * walk calls afterInsert with the outcome. Every statement goes through execSQL, where a negative
 * return counts as failure. The factory overrides make every definition and value the SQLite
 * subclass that these methods cast to.
 */
package bpower.mobile.packet;

public class SQLiteDatasetExport extends PacketDatasetExport {
	public static final int DEF_SQL_BUF_SIZE=	(2048);
	public static final String DBKEY_PROVIDER="Provider"; 
	public static final String DBKEY_DATASOURCE="Data Source"; 
	public static final String DBVAL_MEMORY=":memory:";
	protected String m_sConnStr;
	protected String m_sTblName;
	protected boolean m_bDropFirst;
	protected boolean m_bBatchInsert;
	protected int   m_nBLOB;
	protected StringBuffer	 m_cInsertSQL;
	/**
	 * Dropping the table first and batch insert are both on by default; createTable turns batch
	 * insert off when any column is binary.
	 */
	public SQLiteDatasetExport(String sConnStr,String sTblName,BPowerPacket cPkt){
		super(cPkt);
		m_sConnStr=sConnStr;
		m_sTblName=sTblName;
		m_bDropFirst=true;
		m_bBatchInsert=true;
		m_cInsertSQL=new StringBuffer(DEF_SQL_BUF_SIZE);
	}


	public void setBatchInsert(boolean bValue){
		m_bBatchInsert=bValue;
	}

	public final String getConnectionString(){
		return m_sConnStr;
	}


	public final String getTableName(){
		return m_sTblName;
	}


	public final void setDropTableFirst(boolean bValue){
		m_bDropFirst=bValue;
	}


	
	public boolean doDropTable(){
		boolean Result;
		String sSQL = String.format("DROP TABLE IF EXISTS [%s];",m_sTblName);
		if(execSQL(sSQL)<0)
		{
			Result=false;
			logError("SQLiteDatasetExport.doDropTable() error");
		}
		else
			Result=true;
		return Result;
	}


	protected PacketDBFieldDefine createDefine(byte[] yHead,byte[] yFldName,int nNameOfs, int nNameLen,byte[] yLabel,int nLblOfs, int nLblLen)
	{
		return new SQLiteDBFieldDefine(yHead,yFldName,nNameOfs,nNameLen,yLabel,nLblOfs,nLblLen);
	}


	protected PacketDBFieldValue createValue(PacketDBFieldDefine cDef,byte[] yFldValue,int nOfs,int nLen)
	{
		return new SQLiteDBFieldValue(cDef,yFldValue,nOfs,nLen);
	}

	public int execSQL(String sSQL) {
		if (_DEBUG)
		{
			log(sSQL);
		}
		return 0;
	}
	
	public int execSQL(String sSQL,Object[] args) {
		if (_DEBUG)
		{
			log(sSQL);
		}
		return 0;
	}
	
	protected boolean insertRowWithBLOB(){
		boolean Result=true;
		
		return Result;
	}


	/**
	 * Builds one column clause per definition, skipping those that getCreateSQL refuses, and
	 * counts binary columns into m_nBLOB for insertRow. When the last column is skipped no close
	 * is written, so a trailing comma and newline are trimmed before ");" is added: columns a, b
	 * and an unmapped c end with "b" TEXT);. Returns false when the drop or the create fails.
	 */
	protected boolean createTable(){
		boolean Result=false;
		m_nBLOB=0;
		if(!m_bDropFirst||doDropTable()){
			StringBuffer	sSQL	= new StringBuffer(DEF_SQL_BUF_SIZE);
			sSQL.append(String.format("CREATE TABLE [%s] (\n", m_sTblName));
			int nCnt = m_cDefList.size();
			int nMax = nCnt - 1;
			boolean bClosed = false;
			for (int i = 0;i<= nCnt - 1;i++){
				SQLiteDBFieldDefine cDef = (SQLiteDBFieldDefine)m_cDefList.get(i);
				if(cDef.isBinary())
					m_nBLOB=m_nBLOB+1;
				if(cDef.getCreateSQL(sSQL)){
					if(i!= nMax){
						sSQL.append(",\n");
					}
					else
					{
						sSQL.append(");");
						bClosed = true;
					}
				}
			}
			if(!bClosed){
				int nLen = sSQL.length();
				if(nLen >= 2 && sSQL.charAt(nLen - 2) == ',' && sSQL.charAt(nLen - 1) == '\n')
					sSQL.setLength(nLen - 2);
				sSQL.append(");");
			}
			if(m_nBLOB>0)
				m_bBatchInsert=false;
			if(execSQL(sSQL.toString())<0)
			{
				Result=false;
				logError("SQLiteDatasetExport.createTable() error");
			}
			else
			{
				Result=true;
			}
		}
		return Result;
	}

	/**
	 * Lists only the fields present in the current row, in row order, so a row holding id 5 and
	 * qty 2 gives INSERT INTO t("id","qty") VALUES, a newline, then (5,2);.
	 */
	protected void getRowInsertSQL(StringBuffer cBuffer){
		StringBuffer	sFlds	= new StringBuffer(DEF_SQL_BUF_SIZE);
		StringBuffer sValues = new StringBuffer(DEF_SQL_BUF_SIZE);

		int nCnt = m_cValList.size() - 1;
		for (int i = 0;i<= nCnt;i++)
		{
			SQLiteDBFieldValue cVal =(SQLiteDBFieldValue) m_cValList.get(i);
			sFlds.append(quoteIdentifier(cVal.getFieldName()));
			sValues.append(cVal.getSQLValue());
			if(i<nCnt)
			{
				sFlds.append(',');
				sValues.append(',');
			}
		}	// for

		cBuffer.append("INSERT INTO ");
		cBuffer.append(m_sTblName);
		cBuffer.append("(");
		cBuffer.append(sFlds);
		cBuffer.append(") VALUES \n");
		cBuffer.append("(");
		cBuffer.append(sValues);
		cBuffer.append(");\n");

	}


	private static String quoteIdentifier(String sName){
		return "\"" + String.valueOf(sName).replace("\"", "\"\"") + "\"";
	}


	/**
	 * Rows go to insertRowWithBLOB when createTable counted a binary column; otherwise the shared
	 * buffer is filled, copied to a string and emptied, so the next row starts from an empty
	 * buffer.
	 */
	protected boolean insertRow(){
		boolean Result;
		String sSQL="";
		if(m_nBLOB>0){
			Result = insertRowWithBLOB();
		}
		else
		{
			getRowInsertSQL(m_cInsertSQL);
			sSQL=m_cInsertSQL.toString();
			m_cInsertSQL.setLength(0);
			if(execSQL(sSQL)<0)
			{
				Result=false;
				logError("SQLiteDatasetExport.insertRow() error");
			}
			else
			{
				Result=true;
			}
		}
		return Result;
	}


	public void beforeInsert(boolean bBatch){
	
	}

	public void afterInsert(boolean bBatch,boolean bSuccess){
	
	};
    protected boolean onMetaFinish()
    {
        m_cInsertSQL.setLength(0);
        boolean Result = createTable();
        if(Result)
            beforeInsert(m_bBatchInsert);
        return Result;
    }
    
    /**
     * Always returns true, so a walk that reaches the packet end returns its row count whatever
     * afterInsert does.
     */
    protected boolean afterWalkStream(boolean bSucc)
    {
        afterInsert(m_bBatchInsert,bSucc);
        return true;
    }
    protected boolean onRowFinish()
    {
        return insertRow();
    }
    
}
