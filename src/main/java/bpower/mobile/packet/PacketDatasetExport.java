/*
 * Parses a binary dataset stream into field definitions and row values and passes them to
 * overridable hooks. walkStream checks a 4-byte head, then reads one-byte type tags in a loop. It
 * sends meta blocks to readMeta and data blocks to readData, which reads each row through readRow.
 * Every name, label and value is a length-prefixed item read by DBTXReadRawDataFromStream, which
 * leaves the item's offset and length in m_nItemOfs and m_nItemLen for the caller to take straight
 * away. readMeta and readData push a packet-end tag back through m_nNextType so the loop in
 * walkStream can end the walk.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;
import bpower.common.InputMemoryStream;
import bpower.common.InputOutputMemoryStream;
import bpower.mobile.common.BPowerObject;

import java.io.IOException;
import java.io.InputStream;

public class PacketDatasetExport extends BPowerObject{
	/**
	 * Negative result codes from walkStream and its readers; zero or a positive row count means
	 * success.
	 */
	public static final int DBTX_FAIL=-1;
	public static final int DBTX_INITSTREAM=-2;
	public static final int DBTX_READHEAD=-3;
	public static final int DBTX_READTYPE=-4;
	public static final int DBTX_INV_TYPE=-5;
	public static final int DBTX_READMETA=-6;
	public static final int DBTX_CREATETBL=-7;
	public static final int DBTX_CREAT_TABLE=-8;
	public static final int DBTX_READDATA=-9;
	public static final int DBTX_READROW=-10;
	public static final int DBTX_INSERTROW=-11;
    public static final int DBTX_INSERT=-12;
    public static final int DBTX_DONESTREAM=-13;
	/**
	 * Expected at byte 1 and byte 2 of the 4-byte stream head, as checked by readHead.
	 */
	static final byte THIS_MARK = 88;
	static final byte THIS_VER = 1;
	/**
	 * Bytes read after a TYPE_META tag, before the name and label items; the whole array goes to
	 * createDefine.
	 */
	static final int FLD_DEF_HEAD_SIZE = 17;
	/**
	 * Bytes read after a TYPE_FLD tag; readRow takes the field number from bytes 1 and 2.
	 */
	static final int FLD_VAL_HEAD_SIZE	=	(3);
	    /**
	     * One-byte record tags. readType also returns TYPE_NONE at stream end, so an explicit zero
	     * tag and the end of the stream look the same.
	     */
	    static final byte TYPE_NONE   =	 	(0);
	static final byte TYPE_PKT_BEG=(1);
	static final byte TYPE_PKT_END=(2);
	static final byte TYPE_META_BEG=(3);
	static final byte TYPE_META=(4);
	static final byte TYPE_META_END=(5);
	static final byte TYPE_DATA_BEG=(6);
	static final byte TYPE_DATA_END=(7);
	static final byte TYPE_ROW_BEG=(8);
	static final byte TYPE_FLD=(9);
	static final byte TYPE_ROW_END=(10);
	static final byte TYPE_EOF=(11);
	static final byte TYPE_BOF=(12);
	static final byte TYPE_DS_BEG	=(14);
	static final byte TYPE_DS_END	=(15);
	protected PacketDBDefineList	m_cDefList	=new PacketDBDefineList();
	protected PacketDBValueList	m_cValList	=new PacketDBValueList();
	protected boolean     m_bEof;
	protected boolean     m_bBof;
	private   InputOutputMemoryStream m_cMS;
	/**
	 * Shared one-byte array returned for zero-length items; callers must use m_nItemLen, not the
	 * array's length.
	 */
	private   byte			m_yNull[]=new byte[1];
	protected InputStream m_cStream;
	protected int m_nRmtHandle;
	/**
	 * Length and start offset of the last item read by DBTXReadRawDataFromStream; the offset stays
	 * 0 when the data was copied into its own array.
	 */
	protected int m_nItemLen;
	protected int m_nItemOfs;
	/**
	 * Rows counted by the last walkStream; it is reset when a walk starts, not by clear().
	 */
	protected int m_nRowCount;
	/**
	 * One-tag pushback that readType returns first; TYPE_NONE means nothing is pending.
	 */
	private   int m_nNextType;
	/**
	 * Takes the remote handle from the packet's nHandle item when the packet is non-null and has
	 * that item; otherwise the handle stays 0.
	 */
	public PacketDatasetExport(BPowerPacket cPkt)
	{
		int nIdx;


		if( cPkt != null )
		{
			nIdx=cPkt.findItemIndex("nHandle");
			if( nIdx >= 0 ){
				m_nRmtHandle=cPkt.getItemAsInt(nIdx);
			}
		}
	}


	/**
	 * Resets the definitions, values, BOF/EOF flags and remote handle, but not the row count.
	 */
	public void clear()
	{
		m_cDefList.clear();
		m_bBof=false;
		m_bEof=false;
		m_cValList.clear();
		m_nRmtHandle=0;
	}


	public int getRemoteHandle(){
		return m_nRmtHandle;
	}


	public void setRemoteHandle(int nValue){
		m_nRmtHandle=nValue;
	}


	public int getRowCount(){
		return m_nRowCount;
	}


	public boolean getBof(){
		return m_bBof;
	};


	public boolean getEof(){
		return m_bEof;
	}


	public PacketDBDefineList	getDefList(){
		return m_cDefList;
	};


	public PacketDBValueList	getValList(){
		return m_cValList;
	}


	/**
	 * The stream given to the last walkStream call, still held after the walk returns.
	 */
	public InputStream getWalkStream(){
		return m_cStream;
	}


	  /**
	   * Reads one item: a length byte of 0 to 4, then that many length bytes placed at the front
	   * of a zero-filled 4-byte buffer and decoded by ByteOrder.getInt, then the data itself.
	   * Returns null on end of stream, a length byte over 4, a short read or a negative length.
	   * For a memory stream it returns the whole backing buffer and skips past the data, so
	   * callers must read m_nItemLen bytes starting at m_nItemOfs.
	   */
	  private byte[] DBTXReadRawDataFromStream() throws IOException
	    {
	        byte[] bs=null;
	        byte[] yItemData;
	         byte  yLen[];
	         int nLenLen = m_cStream.read();
	         // 用nLenLen是否<0来判断是否已读完，当然要看具体的流的实现
	         if (nLenLen < 0)
	         {
	             // EOF，也就是 Stream 读空了，不应该在这里发生
	             m_nItemOfs = 0; m_nItemLen = 0;
	         }
	         else if (nLenLen > 0)
	         {
	             // 数据长度字段的长度描述，一般不超过四字节
	             if (nLenLen > 4)
	             {
	                 // 超过四字节视为无效
	             }
	             else {
	                 yLen=new byte[4];
	                 // 读取 nLenLen 个字节的长度描述到 yLen[]
	                 if (m_cStream.read(yLen, 0, nLenLen) == nLenLen)
	                 {
	                     // yLen[] 所对应的字节长度
	                     int nLen = ByteOrder.getInt(yLen,true);
	                     
	                     if (nLen < 0)
	                     {
	                         // 不应该的数字!
	                     }
	                     else {
	                         m_nItemLen = nLen;
	                         if (m_cMS != null) {
	                             // 内存流时直接引用其缓冲区，记录数据的偏移
	                             m_nItemOfs = m_cMS.position();
	                             yItemData = m_cMS.buffer();
	                             m_cMS.skip(nLen);
	                             bs = yItemData;
	                         }
	                         else
	                         {
	                             yItemData = new byte[nLen];
	                             int nGot = 0, nRd;
	                             // A single read may return fewer bytes than asked, so it loops
	                             // until the item is complete or the stream stops giving data.
	                             while (nGot < nLen && (nRd = m_cStream.read(yItemData, nGot, nLen - nGot)) > 0)
	                                 nGot += nRd;
	                             if (nGot != nLen)
	                             {
	                                 // ...Stream 读错了
	                             }
	                             else
	                             {
	                                 bs = yItemData;
	                             }
	                         }
	                     }
	                 }
	             }
	         }
	         else { // 数据长度为0
	             /// 字段没有数据，返回长度为0的数据
	             m_nItemOfs = 0; m_nItemLen = 0; bs = m_yNull;
	         }
	         return bs;
	     }


	/**
	 * Only byte 1 (mark) and byte 2 (version) are checked; bytes 0 and 3 are ignored.
	 */
	private boolean readHead()throws IOException{
		byte[] rHead={0,0,0,0};
		if(m_cStream.read(rHead)==4){
			return (rHead[1] == THIS_MARK) && (rHead[2] == THIS_VER);
		}
		return false;
	}


	private int readType()throws IOException{
		// A packet end that readMeta or readData met is handed on to walkStream.
		int Result = m_nNextType;
		m_nNextType = TYPE_NONE;
		if( Result != TYPE_NONE ) {
			return Result;
		}
		// A -1 from the stream becomes TYPE_NONE, which every caller treats as an error, so the
		// stream must end with a packet-end tag.
		Result = m_cStream.read();
		if( Result < 0 ) {
			Result = TYPE_NONE;
		}
		return Result;
	}


	/**
	 * Rebuilds the definition list from TYPE_META records up to TYPE_META_END. Returns 0 on
	 * success or on a packet end, which it pushes back; otherwise it returns a DBTX code.
	 */
	private int readMeta()throws IOException{
		int Result=0;
		byte[] yFldName;
		byte[] yLabel;
		int nType;
		PacketDBFieldDefine cDef;
		int nNameOfs;
		int nNameLen;
		byte[] yHead=new byte[FLD_DEF_HEAD_SIZE];
		m_cDefList.clear();
		while( true ){
			nType=readType();
			switch(nType)
			{
			case PacketDatasetExport.TYPE_META:
				if(m_cStream.read(yHead)==FLD_DEF_HEAD_SIZE)
				{
					yFldName=DBTXReadRawDataFromStream();
					if(yFldName==null)
					{
						Result=PacketDatasetExport.DBTX_READMETA;
						return Result;
					}
					// Saved before the label is read, because that read overwrites m_nItemOfs and
					// m_nItemLen.
					nNameOfs=m_nItemOfs;
					nNameLen=m_nItemLen;
					yLabel=DBTXReadRawDataFromStream();
					cDef=createDefine(yHead,yFldName,nNameOfs,nNameLen,yLabel,m_nItemOfs,m_nItemLen);
					if(!m_cDefList.add(cDef)) {
						Result = PacketDatasetExport.DBTX_READMETA;
						return Result;
					}
				}
				else
				{
					Result=PacketDatasetExport.DBTX_READMETA;
					return Result;
				}
				break;
			case PacketDatasetExport.TYPE_META_END:
				if(!onMetaFinish())
					Result=PacketDatasetExport.DBTX_CREATETBL;
				return Result;
			case PacketDatasetExport.TYPE_PKT_END:
				m_nNextType = TYPE_PKT_END;
				return Result;
			case PacketDatasetExport.TYPE_NONE:
				Result = PacketDatasetExport.DBTX_INV_TYPE;
				return Result;
			default:
				Result = PacketDatasetExport.DBTX_INV_TYPE;
				return Result;
			}
		}
	}


	/**
	 * Collects one row's values into a freshly cleared m_cValList up to TYPE_ROW_END, and returns
	 * 1 when onRowFinish accepts the row. Because the list is cleared for each row, a subclass
	 * must use the values in onRowFinish before the next row replaces them.
	 */
	private int readRow()throws IOException{
		int Result=0;
		byte[] yHead=new byte[FLD_VAL_HEAD_SIZE];
		byte[] yFldValue;
		PacketDBFieldValue cVal;
		PacketDBFieldDefine cDef;
		int nType;
		int nFldNum;
		m_cValList.clear();
		while( true ){
			nType=readType();
			switch(nType)
			{
			case PacketDatasetExport.TYPE_FLD:
				if( m_cStream.read(yHead) == FLD_VAL_HEAD_SIZE ){
					yFldValue=DBTXReadRawDataFromStream();
					if( yFldValue != null )
					{
						// Field number from head bytes 1 and 2; a number with no definition from
						// the meta block fails the row with DBTX_READROW.
						nFldNum=ByteOrder.getShort(yHead,1,2,true);
						cDef=m_cDefList.findDefByNum(nFldNum);
						if( cDef != null )
						{
							cVal=createValue(cDef,yFldValue,m_nItemOfs,m_nItemLen);
							if(!m_cValList.add(cVal)) {
								Result = PacketDatasetExport.DBTX_READROW;
								return Result;
							}
						}
						else
						{
							Result=PacketDatasetExport.DBTX_READROW;
							return Result;
						}
					}
					else
					{
						Result=PacketDatasetExport.DBTX_READROW;
						return Result;
					}
				}
				else
				{
					Result=PacketDatasetExport.DBTX_READROW;
					return Result;
				}
				break;
			case PacketDatasetExport.TYPE_ROW_END:
				if(onRowFinish()) {
					Result++;
					return Result;
				}
				else
				{
					Result=PacketDatasetExport.DBTX_INSERTROW;
					return Result;
				}
			// An EOF tag inside a row only sets the flag, and reading of the row goes on.
			case PacketDatasetExport.TYPE_EOF:
				onEof();
				break;
			// Returns 0 here without pushing the tag back; readData counts any non-negative result
			// as a row.
			case PacketDatasetExport.TYPE_PKT_END:
				return Result;
			case PacketDatasetExport.TYPE_NONE:
				Result=PacketDatasetExport.DBTX_READTYPE;
				return Result;
			default:
				Result=PacketDatasetExport.DBTX_INV_TYPE;
				return Result;
			}
		}

	}


	/**
	 * Reads rows up to TYPE_DATA_END and returns how many were read. For example, three
	 * ROW_BEG…ROW_END rows followed by DATA_END give 3. The first negative readRow result is
	 * returned unchanged.
	 */
	private int readData()throws  IOException{
		int Result = 0;
		int nRow;

		while( true ) {
			switch (readType()) {
				case PacketDatasetExport.TYPE_ROW_BEG:
					nRow = readRow();
					if (nRow >= 0) {
						Result++;
					}
					else {
						Result = nRow;
						return Result;
					}
					break;
				case PacketDatasetExport.TYPE_BOF:
					onBof();
					break;
				case PacketDatasetExport.TYPE_EOF:
					onEof();
					break;
				case TYPE_DATA_END:
					return Result;
				case PacketDatasetExport.TYPE_PKT_END:
					m_nNextType = TYPE_PKT_END;
					return Result;
				case PacketDatasetExport.TYPE_NONE:
					Result = PacketDatasetExport.DBTX_READTYPE;
					return Result;
				default:
					Result = PacketDatasetExport.DBTX_INV_TYPE;
					return Result;
			}
		}
	}


	/**
	 * Returns the row count only when a packet-end tag is reached and afterWalkStream(true)
	 * agrees. A null stream gives DBTX_FAIL without calling any hook. For example, head, PKT_BEG,
	 * META_BEG, two META, META_END, DATA_BEG, two rows, DATA_END, PKT_END returns 2 and sets
	 * m_nRowCount to 2.
	 */
	public int walkStream(InputStream cStream, boolean bClear){
		int Result=0;
		int nRow=0;
		int n;
		m_cStream=cStream;
		if(m_cStream==null){
			Result=PacketDatasetExport.DBTX_FAIL;
		}
		else
		{
			m_nItemOfs=0;
			m_nRowCount=0;
			// The memory stream's owner is kept so that raw reads can point into its buffer
			// instead of copying.
			if(m_cStream instanceof InputMemoryStream)
				m_cMS=((InputMemoryStream)m_cStream).getOwner();
			else
				m_cMS=null;
			// clear() also zeroes the remote handle that the constructor set.
			if(bClear)
				clear();
			if(!beforeWalkStream())
				Result=PacketDatasetExport.DBTX_INITSTREAM;
			else
			{
				try{
					if(!readHead())
						Result=PacketDatasetExport.DBTX_READHEAD;
					else
					{
						// Loops while Result is 0; any error code ends the loop, and a successful
						// walk leaves only through the packet-end return.
						do
						{
							switch(readType())
							{
							case PacketDatasetExport.TYPE_PKT_BEG:
								break;
							case PacketDatasetExport.TYPE_META_BEG:
								n=readMeta();
								if(n<0)
									Result=n;
								break;
							case PacketDatasetExport.TYPE_BOF:
								onBof();
								break;
							case PacketDatasetExport.TYPE_EOF:
								onEof();
								break;
							case PacketDatasetExport.TYPE_PKT_END:
								if(!afterWalkStream(true))
									return PacketDatasetExport.DBTX_DONESTREAM;
								// Returning here skips the afterWalkStream(false) call below.
								return nRow;
							case PacketDatasetExport.TYPE_DATA_BEG:
								n=readData();
								if(n<0)
									Result=n;
								else
								{
									nRow=nRow+n;
									m_nRowCount=m_nRowCount+n;
								}
								break;
							case PacketDatasetExport.TYPE_NONE:
								Result=PacketDatasetExport.DBTX_INV_TYPE;
								break;
							default:
								Result=PacketDatasetExport.DBTX_INV_TYPE;
							}
						}
						while( Result == 0);
					}
				}
				catch (Exception e){
					// Any exception, including an IOException from the readers, maps to DBTX_FAIL.
					Result=PacketDatasetExport.DBTX_FAIL;
				}
				// Only failed walks reach afterWalkStream(false), and its result is ignored.
				if( Result < 0){
					afterWalkStream(false);
				}
			}
		}
		return Result;
	}


	/**
	 * Factory hook so a subclass can build its own definition type; the name and label are given
	 * as buffer, offset and length.
	 */
	protected PacketDBFieldDefine createDefine(byte[] yHead,byte[] yFldName,int nNameOfs, int nNameLen,byte[] yLabel,int nLblOfs, int nLblLen)
	{
		return new PacketDBFieldDefine(yHead,yFldName,nNameOfs,nNameLen,yLabel,nLblOfs,nLblLen);
	}


	protected PacketDBFieldValue createValue(PacketDBFieldDefine cDef,byte[] yFldValue,int nOfs,int nLen)
	{
		return new PacketDBFieldValue(cDef,yFldValue,nOfs,nLen);
	}


	/**
	 * Returning false aborts the walk with DBTX_INITSTREAM before the head is read.
	 */
	protected boolean beforeWalkStream(){
		return true;
	}


	/**
	 * Called with true at packet end, where false yields DBTX_DONESTREAM, and with false after an
	 * error.
	 */
	protected boolean afterWalkStream(boolean bSucc){
		return true;
	}


	/**
	 * Called at TYPE_META_END with the full definition list; returning false gives DBTX_CREATETBL.
	 */
	protected boolean onMetaFinish(){
		return true;
	}


	/**
	 * Called at TYPE_ROW_END with the row's values; returning false gives DBTX_INSERTROW.
	 */
	protected boolean onRowFinish(){
		return true;
	}


	/**
	 * The BOF and EOF flags stay set until clear() runs.
	 */
	protected void onBof(){
		m_bBof=true;
	}

    protected void onEof()
    
        {
            m_bEof = true;
        }
	
	
}
