/*
 * Maps a packet field's type code to an SQLite storage class once, at construction, and renders
 * the column clause that SQLiteDatasetExport puts into CREATE TABLE. Codes that are not listed
 * keep class 0, so getCreateSQL refuses them and the column is left out.
 */
package bpower.mobile.packet;

public class SQLiteDBFieldDefine extends PacketDBFieldDefine {
	static final int SQLITE_INTEGER=(1); 
	static final int SQLITE_FLOAT  =(2);
	static final int SQLITE_TEXT	   =(3);
	static final int SQLITE_BLOB   =(4); 
	static final int SQLITE_NULL   =(5);
	int m_nSQLiteType;
	public SQLiteDBFieldDefine(byte[]yHead,byte[]yFldName,int nNameOfs,int nNameLen,byte[]yLabel,int nLblOfs,int nLblLen){
		super(yHead,yFldName,nNameOfs,nNameLen,yLabel,nLblOfs,nLblLen);
		m_nSQLiteType=0;
		// 将包中的字段类型映射为 SQLite 的存储类型
		switch(m_nFldType){
			case 2:
			case 3:
			case 11:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				m_nSQLiteType=SQLITE_INTEGER;
				break;
			case 4:
			case 5:
			case 6:
				m_nSQLiteType=SQLITE_FLOAT;
				break;
			case 7:
			case 8:
			case 31:
				m_nSQLiteType=SQLITE_TEXT;
				break;
			case 65:
				m_nSQLiteType=SQLITE_BLOB;
				break;
			case 123:
				m_nSQLiteType=SQLITE_FLOAT;
				break;
		}
	}


	public int getSQLiteType(){
		return m_nSQLiteType;
	}


	/**
	 * Appends a quoted name, the type and an optional NOT NULL; for example, a required integer
	 * field named id becomes "id" INTEGER NOT NULL. For an unmapped type it returns false and
	 * appends nothing.
	 */
	public boolean getCreateSQL(StringBuffer cBuffer){
		boolean Result=true;
		String sType = "";
		switch(m_nSQLiteType){
		case SQLITE_INTEGER:
			sType = "INTEGER";
			break;
		case SQLITE_FLOAT:
			sType = "REAL";
			break;
		case SQLITE_TEXT:
			sType = "TEXT";
			break;
		case SQLITE_BLOB:
			sType = "BLOB";
			break;
		default:
			Result=false;
			break;
		}
		if(Result){
			cBuffer.append(quoteIdentifier(m_sFldName));
			cBuffer.append(" ");
			cBuffer.append(sType);
			if(m_bRequired)
				cBuffer.append(" NOT NULL");
		}
		return Result;
	}


	/**
	 * Doubles any embedded double quote; a null name becomes "null" through String.valueOf.
	 */
	private static String quoteIdentifier(String sName){
		return "\"" + String.valueOf(sName).replace("\"", "\"\"") + "\"";
	}
}
