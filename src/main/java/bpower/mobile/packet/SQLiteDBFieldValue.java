/*
 * Renders one parsed field value as an SQL literal for the statements that SQLiteDatasetExport
 * builds, choosing the reader from the packet type code. Numbers are printed bare, while text is
 * quoted with Delphi.QuotedStr, and date strings are quoted only when QuotedDate is set.
 */
package bpower.mobile.packet;

import bpower.common.delphi.Delphi;

public class SQLiteDBFieldValue extends PacketDBFieldValue {
	public SQLiteDBFieldValue(PacketDBFieldDefine cDef,byte[]yValue,int nOfs,int nLen){
		super(cDef,yValue,nOfs,nLen);
	}

	
	/**
	 * The null flag is checked before the type code; any type code not listed gives an empty
	 * string.
	 */
	public String getSQLValue(){
		String Result="";
		if(m_bIsNull){
			Result="NULL";
		}
		else
		{
			switch(m_nFldType){
			case 0:
			case 1:
			case 10:
			case 65535:
				Result="NULL";
				break;
			case 20:
				long lVal = asLong();
				Result = Long.toString(lVal);
				break;
			case 3:
			case 22:
				int nVal = asInt();
				Result = Integer.toString(nVal);
				break;
			case 2:
				short nVal2 = asShort();
				Result = Short.toString(nVal2);
				break;
			case 11:
			case 16:
				byte by = asByte();
				Result = Byte.toString(by);
				break;
			case 18:
				// The unsigned readers return the next wider Java type, which is printed as it is.
				int nVal3 = asUShort();
				Result = Integer.toString(nVal3);
				break;
			case 17:
				short nVal4 = asUByte();
				Result = Short.toString(nVal4);
				break;
			case 19:
			case 23:
				long lVal2 = asUInt();
				Result = Long.toString(lVal2);
				break;
			case 4:
				float f = asFloat();
				Result = Float.toString(f);
				break;
			case 5:
			case 6:
			case 123:
				double d = asDouble();
				Result = Double.toString(d);
				break;
			case 7:
				String sDate = asDateTimeStr("",IsLocalDate);
				if(QuotedDate)
					sDate = Delphi.QuotedStr(sDate);
				Result=sDate;
				break;
			case 8:
			case 30:
			case 31:
				// 原始类型为宽字符串时按宽字符串读取
				if(m_cDef.getOrgFldType() == 24)
				{
					String sStr = asWideString();
					sStr = Delphi.QuotedStr(sStr);
					Result=sStr;
					break;
				}
				String sVal = asString();
				sVal = Delphi.QuotedStr(sVal);
				Result=sVal;
				break;
			}
		}
		return Result;
	}


	/**
	 * Gives a name=value pair, such as "qty"=3, for an UPDATE SET clause.
	 */
	public String getUpdateSQL(){
		return String.format("%s=%s",quoteIdentifier(getFieldName()),getSQLValue());
	}


	private static String quoteIdentifier(String sName){
		return "\"" + String.valueOf(sName).replace("\"", "\"\"") + "\"";
	}
}
