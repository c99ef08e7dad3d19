/*
 * Builds, serializes and parses a remote-call packet made of an object name, a function name and
 * an ordered list of named, typed items. loadFromStream clears the packet, optionally checks a
 * 16-byte file header, then reads both names through readItemName and each item through
 * readBPowerPacketItem; both rely on getItemInfo and share one BPowerPacketItemInfo whose LeftSize
 * budget every read decrements. saveToStream writes the same sequence in the same order, and
 * writePacketFileHeader and calcCRC32 size it with getOutputSize, whose cached total addItem and
 * clear reset. Typed getters find items by index, which casts and so requires the exact item
 * class, or by case-insensitive name, which returns null when the item is missing or has another
 * class.
 */
package bpower.mobile.packet;

import bpower.common.ByteOrder;
import bpower.common.InputOutputMemoryStream;
import bpower.mobile.common.BPowerObject;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public final class BPowerPacket extends BPowerObject {
	
	/**
	 * Command bit values; this class only stores the command in m_nCmd and never writes it to the
	 * stream.
	 */
	public static final int CMD_CALL_FUNC = 0x0010000; // Server Function Call
	public static final int CMD_CALL_RESULT = 0x00020000; // Server Function Call Result
	public static final int CMD_CALL_ERR = 0x00040000; // Server Function Call Error
	public static final int CMD_PUSH = 0x00080000; // Server Push Call

	/**
	 * Bits for m_nSendFlags, which are written into and read back from the file header but are not
	 * otherwise interpreted here.
	 */
	public static final int SEND_FLAG_REQUEST_NO_COMPRESS = 0x00000001;
	public static final int SEND_FLAG_RESULT_NO_COMPRESS = 0x00000002;

	public static final String OBJ_AS = "<AS>";

	public static final String PARAM_RPC_TARGET = "RPCTarget";
	public static final String PARAM_USER_NAME = "sUserName";
	public static final String PARAM_PW = "sPassword";
	public static final String PARAM_DOMAIN = "sDomain";

	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_RESULT = "Result";
	public static final String PARAM_CAINFO = "sCAInfo";

	public static final String PARAM_CELL = "cell";
	public static final String PARAM_LOCATION = "loc";

	public static final String PARAM_QRY_HANDLE = "QueryHandle";
	public static final String PARAM_RECCOUNT = "dwRecCount";

	public static final String PARAM_RPC_PARAM = "RPCParam"; 

	public static final String PARAM_PARAM_VALUE = "sValue";

	public static final String PARAM_FILE_DATA = "pFileStream";
	public static final String PARAM_ERR_MSG = "sErrMsg";

	public static final String PARAM_STREAM = "cStream";

	public static final String PARAM_FLAGS = "dwFlags";

	public static final String PARAM_DB_HANDLE = "nHandle";

	public static final String PARAM_FILE_NAME = "sFileName";
	public static final String PARAM_FILE_SIZE = "nFileSize";
	public static final String PARAM_ORG_NAME = "sOrgName";
	
	// Packet file signature; in the file header it is followed by 4 bytes of send flags and 4 bytes of packet size
	static final byte[] PACKET_HEAD = { 0x43, 0x57, 0x46, 0x44, 0x50, 0x30, 0x32, 0x1A };

	/**
	 * Items in insertion order; saveToStream writes them in this order and loadFromStream appends
	 * them in the order they were read.
	 */
	List<BPowerPacketItemBase> m_cItems = new ArrayList<BPowerPacketItemBase>();
	private String m_sFuncName;
	private String m_sObjName;
	private int m_nRID;
	/**
	 * Like m_nRID, m_cTagObj, m_bRemoteError and m_nSizeRemark, this value lives only in memory
	 * and is not part of the serialized packet.
	 */
	private int m_nCmd;
	/**
	 * Cached byte count from getOutputSize, including the 16 header bytes; zero or less means it
	 * must be recomputed.
	 */
	private int m_nOutputSize;
	private int m_nSendFlags;
	private Object m_cTagObj;
	private boolean m_bRemoteError;
	private int m_nSizeRemark;
	
	public final Object getTagObject() {
		return m_cTagObj;
	}

	public final void setTagObject(Object cObj) {
		m_cTagObj = cObj;
	}

	public final int getRPCID() {
		return this.m_nRID;
	}

	public final void setRPCID(int nRID) {
		this.m_nRID = nRID;
	}

	public final int getCommand() {
		return this.m_nCmd;
	}

	public final void setCommand(int nCmd) {
		this.m_nCmd = nCmd;
	}

	public final boolean getRemoteError() {
		return this.m_bRemoteError;
	}

	public final void setRemoteError(boolean bError) {
		this.m_bRemoteError = bError;
	}

	public final int getSendFlags() {
		return this.m_nSendFlags;
	}

	public final void setSendFlags(int nFlags) {
		this.m_nSendFlags = nFlags;
	}

	public final int getSizeRemark() {
		return this.m_nSizeRemark;
	}
	
	public final void setSizeRemark(int nValue) {
		this.m_nSizeRemark = nValue;
	}

	/**
	 * Reads one item header: two bytes of type, low byte first, then one byte n giving how many
	 * size bytes follow (0 to 4), then n size bytes, least significant first. For example 00 01 02
	 * 10 00 gives type 0x0100, two size bytes and DataSize 16. Each byte consumed is taken off
	 * LeftSize; end of stream zeroes LeftSize and returns false.
	 */
	private final boolean getItemInfo(BPowerPacketItemInfo cInfo) throws IOException {
		boolean bOk = false;

		// The type is preset so that a stream that ends before the type bytes leaves this value
		// rather than the previous item's type.
		cInfo.DataType = 0x000A;
		int nRead = cInfo.Stream.read();
		if (nRead < 0) {
			cInfo.LeftSize = 0;
		} else {
			--cInfo.LeftSize;
			{
				byte bLow = (byte) nRead;
				nRead = cInfo.Stream.read();
				if (nRead < 0) {
					cInfo.LeftSize = 0;
				} else {
					--cInfo.LeftSize;
					{
						byte bHigh = (byte) nRead;
						cInfo.DataType = (short) ((bHigh << 8) + bLow);
					}

					// Size of Data coding
					cInfo.DataSize = 0;
					nRead = cInfo.Stream.read();
					if (nRead < 0) {
						cInfo.LeftSize = 0;
					} else {
						--cInfo.LeftSize;
						// A size-length byte of 0 means an empty payload; any value above 4 is
						// rejected at once without zeroing LeftSize.
						switch (nRead) {
						case 0:
							bOk = true;
							break;

						case 1:
						case 2:
						case 3:
						case 4: {
								// Read the size
								int nSize = 0;
								int nShift = 0;
								for (int i = 0; i < nRead; ++i) {
									int nVal = cInfo.Stream.read();
									if (nVal < 0) {
										cInfo.LeftSize = 0;
										return false;
									} else {
										--cInfo.LeftSize;
									}

									// Each later byte is shifted 8 bits further, so bytes 10 00
									// give 0x10 + (0x00 << 8) = 16.
									nVal <<= nShift;
									nShift += 8;
									nSize += nVal;
								}

								// Four size bytes with the top bit set overflow to a negative int
								// and are rejected here, as is any size larger than the bytes
								// still left in the packet.
								if (nSize < 0 || nSize > cInfo.LeftSize) {
									cInfo.LeftSize = 0;
									return false;
								}

								cInfo.DataSize = nSize;
								bOk = true;
								break;
							}

						default:
							return false;
						}
					}
				}
			}
		}
		return bOk;
	}

	/**
	 * Reads the 8 signature bytes and the 4-byte flags field; a short read or any mismatching byte
	 * returns false, and the packet size that follows is left for the caller to read.
	 */
	private final boolean readPacketFileHead(DataInputStream cStream) throws IOException {
		boolean bOk = false;
		int nLen = PACKET_HEAD.length;
		byte[] yHead = new byte[nLen];
		if (cStream.read(yHead, 0, nLen) == nLen) {
			for (int i = yHead.length - 1; i >= 0; --i) {
				if (yHead[i] != PACKET_HEAD[i]) {
					return false;
				}
			}

			// readInt is big-endian, so reversing the int yields the flags stored least
			// significant byte first.
			m_nSendFlags = ByteOrder.reverseInt(cStream.readInt());
			bOk = true;
		}
		return bOk;
	}

	/**
	 * Writes signature, flags and body size; the byte order produced here must be the one
	 * readPacketFileHead and loadFromStream undo with reverseInt.
	 */
	private final void writePacketFileHeader(OutputStream cOutStm) throws IOException {
		cOutStm.write(PACKET_HEAD);
		cOutStm.write(ByteOrder.getBytes(m_nSendFlags, false));
		// Body size without the 16 header bytes, refreshed so the header matches the items as they
		// are now; loadFromStream uses this number as the LeftSize budget.
		int nTotal = getOutputSize(true, false);
		cOutStm.write( ByteOrder.getBytes(nTotal, false));
	}

	/**
	 * A name is stored as an item whose type must be 0x0100; on success the parsed text is also
	 * kept in cInfo.DataName and LeftSize is reduced by the payload size, while null signals a
	 * malformed or truncated name.
	 */
	private final String readItemName(BPowerPacketItemInfo cInfo) throws IOException {
		String sName = null;
		if (!getItemInfo(cInfo) || cInfo.DataType != 0x0100) {
			// Not Correct
		} else {
			BPowerPacketItemString cName = new BPowerPacketItemString(cInfo.DataName);
			if (!cName.loadFromStream(cInfo.Stream, cInfo.DataSize)) {
				cInfo.LeftSize = 0;
				// Not Correct
			} else {
				cInfo.LeftSize -= cInfo.DataSize;
				cInfo.DataName = cName.getValue();
				sName = cInfo.DataName;
			}
		}
		return sName;
	}

	/**
	 * Reads a name followed by a typed value; the type code picks the item class, and codes 3 and
	 * 22 both map to an int item while 19 and 23 both map to a DWORD item.
	 */
	private final boolean readBPowerPacketItem(BPowerPacketItemInfo cInfo) throws IOException {
		String sName = readItemName(cInfo);
		boolean bRet = false;
		if (sName == null) {
			// Not Correct
		} else if (!getItemInfo(cInfo)) {
			// Not Correct
		} else {
			switch (cInfo.DataType) {
			case 11:
				cInfo.Item = new BPowerPacketItemBool(sName);
				break;

			case 16:
				cInfo.Item = new BPowerPacketItemByte(sName);
				break;

			case 17:
				cInfo.Item = new BPowerPacketItemUByte(sName);
				break;

			case 18:
				cInfo.Item = new BPowerPacketItemWord(sName);
				break;

			case 2:
				cInfo.Item = new BPowerPacketItemShort(sName);
				break;

			case 3:
			case 22:
				cInfo.Item = new BPowerPacketItemInt(sName);
				break;

			case 19:
			case 23:
				cInfo.Item = new BPowerPacketItemDWORD(sName);
				break;

			case 7:
				cInfo.Item = new BPowerPacketItemDate(sName);
				break;

			case 20:
				cInfo.Item = new BPowerPacketItemLong(sName);
				break;

			case 4:
				cInfo.Item = new BPowerPacketItemFloat(sName);
				break;

			case 5:
				cInfo.Item = new BPowerPacketItemDouble(sName);
				break;

			case 256:
				cInfo.Item = new BPowerPacketItemString(sName);
				break;

			case 8:
				cInfo.Item = new BPowerPacketItemWideString(sName);
				break;

			case 819:
				cInfo.Item = new BPowerPacketItemBinary(sName);
				break;

			// An unknown type code returns false with the payload unread, which ends the item loop
			// in loadFromStream.
			default:
				return false;
			}

			// On success only the payload size is subtracted here, because getItemInfo already
			// subtracted the header bytes.
			if (!(bRet = cInfo.Item.loadFromStream(cInfo.Stream, cInfo.DataSize))) {
				cInfo.LeftSize = 0;
			} else {
				cInfo.LeftSize -= cInfo.DataSize;
			}
		}
		return bRet;
	}

	/**
	 * Resets items, names, request id, flags, tag and error state; the command and size remark
	 * keep their values.
	 */
	public final void clear() {
		for (int i = m_cItems.size() - 1; i >= 0; --i) {
			BPowerPacketItemBase cItem = m_cItems.get(i);
			cItem.clear();
		}
		m_cItems.clear();
		m_nOutputSize = 0;

		// Reset other references
		m_sObjName = null;
		m_sFuncName = null;

		// Reset normal variables
		m_nRID = 0;
		m_nSendFlags = 0;
		m_cTagObj = null;
		m_bRemoteError = false;
	}

	/**
	 * Total is 8 signature bytes, 8 bytes of flags and size, both stored names and each item's
	 * getSize(true). With no names cached rules aside, bAddHeader false returns the total minus
	 * 16. Name or item changes made after the cache was filled are seen only when bRefresh is
	 * true, because only addItem and clear reset the cache.
	 */
	public final int getOutputSize(boolean bRefresh, boolean bAddHeader) {
		if (bRefresh || m_nOutputSize <= 0) {
			m_nOutputSize = PACKET_HEAD.length + 8 + BPowerPacketItemBase.getNameStoreSize(m_sFuncName) + BPowerPacketItemBase.getNameStoreSize(m_sObjName);
			for (int i = m_cItems.size() - 1; i >= 0; --i) {
				BPowerPacketItemBase cItem = m_cItems.get(i);
				m_nOutputSize += cItem.getSize(true);
			}
		}
		return bAddHeader ? m_nOutputSize : (m_nOutputSize - PACKET_HEAD.length - 8);
	}

	public final BPowerPacketItemBase getItem(int nIndex) {
		return m_cItems.get(nIndex);
	}

	public final int getItemCount() {
		return m_cItems.size();
	}

	public final BPowerPacketItemBase findItem(String sItemName) {
		int nIdx = findItemIndex(sItemName);
		return (nIdx >= 0) ? m_cItems.get(nIdx) : null;
	}

	/**
	 * Linear, case-insensitive search returning the first match, so with duplicate names the
	 * earliest item wins; a null name never matches and yields -1.
	 */
	public final int findItemIndex(String sItemName) {
		int nCnt = m_cItems.size();
		for (int i = 0; i < nCnt; ++i) {
			BPowerPacketItemBase cItem = m_cItems.get(i);
			if (cItem.getName().equalsIgnoreCase(sItemName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clears the packet first, so on failure it is left partly filled. Without a header the byte
	 * budget is whatever available() reports; with a header it is the size stored there. A stream
	 * with nothing available returns true and leaves an empty packet, while a bad header throws
	 * instead of returning false.
	 */
	public final boolean loadFromStream(InputStream cStream, boolean bHasHead) throws IOException {
		boolean bOk = true;

		clear();

		int nPktSize = cStream.available();
		if (nPktSize > 0) {
			
			DataInputStream cIn = new DataInputStream(cStream);
			
			if (bHasHead) {
				if (!readPacketFileHead(cIn)) {
					throw new IOException("Can not read header or header error");
				} else {
					nPktSize = ByteOrder.reverseInt(cIn.readInt());
				}
			}

			BPowerPacketItemInfo cItemInfo = new BPowerPacketItemInfo(cIn, nPktSize);
			// A header declaring zero or a negative size makes the load fail before any name is
			// read.
			if (nPktSize <= 0) {
				bOk = false; //Not Correct
			} else {
				// Object Name
				m_sObjName = readItemName(cItemInfo);
				if (m_sObjName == null) {
					bOk = false; //Not Correct 
				} else {

					// Function Name
					m_sFuncName = readItemName(cItemInfo);
					if (m_sFuncName == null) {
						bOk = false; //Not Correct
					} else {

						// Other Parameters
						while (cItemInfo.LeftSize != 0 && readBPowerPacketItem(cItemInfo)) {
							m_cItems.add(cItemInfo.Item);
						}
					}
				}
			}
		}
		return bOk;
	}

	/**
	 * Writes object name, function name, then each item's name and payload, the same order
	 * loadFromStream expects; it always returns true, so write errors surface only as IOException.
	 */
	public final boolean saveToStream(OutputStream cOutStm, boolean bAddHeader) throws IOException {
		if (bAddHeader) {
			writePacketFileHeader(cOutStm);
		}

		BPowerPacketItemBase.storeName(m_sObjName, cOutStm);
		BPowerPacketItemBase.storeName(m_sFuncName, cOutStm);
		for (int i = 0, nCnt = m_cItems.size(); i < nCnt; ++i) {
			BPowerPacketItemBase cItem = m_cItems.get(i);
			cItem.storeName(cOutStm);
			cItem.saveToStream(cOutStm, false);
		}

		return true;
	}

	/**
	 * Expects the 16-byte file header; the overload below lets the caller choose.
	 */
	public void loadFromFile(String filename) throws IOException {
		FileInputStream cFile = new FileInputStream(filename);
		loadFromStream(cFile, true);	
		cFile.close();
	}
	

	public void loadFromFile(String filename, boolean bAddHeader) throws IOException {
		FileInputStream cFile = new FileInputStream(filename);
		loadFromStream(cFile, bAddHeader);	
		cFile.close();
	}

	public void saveToFile(String filename) throws IOException {
		FileOutputStream cFile = new FileOutputStream(filename);
		saveToStream(cFile, true);	
		cFile.close();	
	}

	public void saveToFile(String filename, boolean bAddHeader) throws IOException {
		FileOutputStream cFile = new FileOutputStream(filename);
		saveToStream(cFile, bAddHeader);	
		cFile.close();	
	}

	/**
	 * Starts a fresh request by clearing the packet, so the names are set after clear() wipes
	 * them.
	 */
	public final void newFuncCall(String sObjName, String sFuncName) {
		clear();
		m_sObjName = sObjName;
		m_sFuncName = sFuncName;
	}

	public BPowerPacket() {
	}

	public BPowerPacket(String sObjName, String sFuncName) {
		this();
		m_sObjName = sObjName;
		m_sFuncName = sFuncName;
	}

	public BPowerPacket(InputStream cStream, boolean bHasHead) throws IOException {
		this();
		loadFromStream(cStream, bHasHead);
	}

	/**
	 * Resetting the cached size makes the next getOutputSize call recompute it; ArrayList.add
	 * returns true, so this returns true.
	 */
	public boolean addItem(BPowerPacketItemBase cItem) {
		boolean bOk = false;
		if (m_cItems.add(cItem)) {
			m_nOutputSize = 0;
			bOk = true;
		}
		return bOk;
	}

	/**
	 * With these overloads Java picks the item type from the argument's static type, so a plain
	 * literal such as 5 becomes an int item and a byte item needs an explicit cast.
	 */
	public final boolean addParam(String sName, byte bValue) {
		BPowerPacketItemByte cItem = new BPowerPacketItemByte(sName, bValue);
		return addItem(cItem);
	}

	public final boolean addParam(String sName, boolean bValue) {
		BPowerPacketItemBool cItem = new BPowerPacketItemBool(sName, bValue);
		return addItem(cItem);
	}

	public final boolean addParam(String sName, short nValue) {
		BPowerPacketItemShort cItem = new BPowerPacketItemShort(sName, nValue);
		return addItem(cItem);
	}

	public final boolean addParam(String sName, int nValue) {
		BPowerPacketItemInt cItem = new BPowerPacketItemInt(sName, nValue);
		return addItem(cItem);
	}

	public final boolean addParam(String sName, long nValue) {
		BPowerPacketItemLong cItem = new BPowerPacketItemLong(sName, nValue);
		return addItem(cItem);
	}

	public final boolean addParam(String sName, double dblValue) {
		BPowerPacketItemDouble cItem = new BPowerPacketItemDouble(sName, dblValue);
		return addItem(cItem);
	}

	public final boolean addParam(String sName, float fValue) {
		BPowerPacketItemFloat cItem = new BPowerPacketItemFloat(sName, fValue);
		return addItem(cItem);
	}

	public final boolean addParam(String sName, String sValue) {
		BPowerPacketItemString cItem = new BPowerPacketItemString(sName, sValue);
		return addItem(cItem);
	}

	public final boolean addUByteParam(String sName, short nValue) {
		BPowerPacketItemUByte cItem = new BPowerPacketItemUByte(sName, nValue);
		return addItem(cItem);
	}

	public final boolean addWordParam(String sName, int nValue) {
		BPowerPacketItemWord cItem = new BPowerPacketItemWord(sName, nValue);
		return addItem(cItem);
	}

	public final boolean addDWORDParam(String sName, long nValue) {
		BPowerPacketItemDWORD cItem = new BPowerPacketItemDWORD(sName, nValue);
		return addItem(cItem);
	}

	public final boolean addDateParam(String sName, long nDate) {
		BPowerPacketItemDate cItem = new BPowerPacketItemDate(sName, nDate);
		return addItem(cItem);
	}

	public final boolean addDateParam(String sName, double dtDateTime) {
		BPowerPacketItemDate cItem = new BPowerPacketItemDate(sName, dtDateTime);
		return addItem(cItem);
	}

	public final boolean addBinParam(String sName, byte[] baData) {
		BPowerPacketItemBinary cItem = new BPowerPacketItemBinary(sName, baData);
		return addItem(cItem);
	}

	public final boolean addBinParam(String sName, byte[] baData, int nOfs, int nLen) {
		BPowerPacketItemBinary cItem = new BPowerPacketItemBinary(sName, baData, nOfs, nLen);
		return addItem(cItem);
	}

	public final boolean addBinParam(String sName, InputStream cInStm, int nSize) throws IOException {
		BPowerPacketItemBinary cItem = new BPowerPacketItemBinary(sName, cInStm, nSize);
		return addItem(cItem);
	}

	public final String getObjName() {
		return m_sObjName;
	}
	
	public final String getFuncName() {
		return m_sFuncName;
	}

	/**
	 * Index getters cast directly, so the item at nIndex must be of exactly this item class or a
	 * ClassCastException is thrown.
	 */
	public final int getItemAsByte(int nIndex) {
		BPowerPacketItemByte cItem = (BPowerPacketItemByte) getItem(nIndex);
		return cItem.getValue();
	}

    /**
     * Delegates to getItemAsInt, so any item whose class extends BPowerPacketItemIntBase is
     * accepted, not only byte items; the same holds for the UByte, Short and Word lookups by name.
     */
    public final Integer getItemAsByte(String sName) {
        return getItemAsInt(sName);
    }
    
	public final int getItemAsByteDefault(String sName, int nDefault) {
		Integer cValue = getItemAsByte(sName);
		return (cValue!=null) ? cValue.intValue() : nDefault;
	}
	
	public final int getItemAsUByte(int nIndex) {
		BPowerPacketItemUByte cItem = (BPowerPacketItemUByte) getItem(nIndex);
		return cItem.getValue();
	}

    public final Integer getItemAsUByte(String sName) {
        return getItemAsInt(sName);
    }

	public final int getItemAsUByteDefault(String sName, int nDefault) {
		Integer cValue = getItemAsUByte(sName);
		return (cValue!=null) ? cValue.intValue() : nDefault;
	}
	
	public final short getItemAsShort(int nIndex) {
		BPowerPacketItemShort cItem = (BPowerPacketItemShort) getItem(nIndex);
		return cItem.getValue();
	}

    public final Integer getItemAsShort(String sName) {
        return getItemAsInt(sName);
    }

	public final int getItemAsShortDefault(String sName, int nDefault) {
		Integer cValue = getItemAsShort(sName);
		return (cValue!=null) ? cValue.intValue() : nDefault;
	}
	
	public final int getItemAsWord(int nIndex) {
		BPowerPacketItemWord cItem = (BPowerPacketItemWord) getItem(nIndex);
		return cItem.getValue();
	}

    public final Integer getItemAsWord(String sName) {
        return getItemAsInt(sName);
    }

	public final int getItemAsWordDefault(String sName, int nDefault) {
		Integer cValue = getItemAsWord(sName);
		return (cValue!=null) ? cValue.intValue() : nDefault;
	}
	
	public final int getItemAsInt(int nIndex) {
		BPowerPacketItemInt cItem = (BPowerPacketItemInt) getItem(nIndex);
		return cItem.getValue();
	}

	/**
	 * Returns null both when no item has the name and when the found item is not an integer-based
	 * item, so callers cannot tell these two cases apart.
	 */
	public final Integer getItemAsInt(String sName) {
		int nIdx = findItemIndex(sName);
		if (nIdx >= 0) {
			BPowerPacketItemBase cItem = getItem(nIdx);
			if (cItem instanceof BPowerPacketItemIntBase) {
				return new Integer(((BPowerPacketItemIntBase) cItem).getIntValue());
			}
		}
		return null;
	}

	public final int getItemAsIntDefault(String sName, int nDefault) {
		Integer cValue = getItemAsInt(sName);
		return (cValue!=null) ? cValue.intValue() : nDefault;
	}
	
	public final long getItemAsDWORD(int nIndex) {
		BPowerPacketItemDWORD cItem = (BPowerPacketItemDWORD) getItem(nIndex);
		return cItem.getValue();
	}

	/**
	 * Unlike the integer lookups, this accepts only BPowerPacketItemDWORD items and returns null
	 * for any other class.
	 */
	public final Long getItemAsDWORD(String sName) {
		int nIdx = findItemIndex(sName);
		if (nIdx >= 0) {
			BPowerPacketItemBase cItem = getItem(nIdx);
			if (cItem instanceof BPowerPacketItemDWORD) {
				return new Long(((BPowerPacketItemDWORD) cItem).getValue());
			}
		}
		return null;
	}

	public final long getItemAsDWORDDefault(String sName, long nDefault) {
		Long cValue = getItemAsDWORD(sName);
		return (cValue!=null) ? cValue.longValue() : nDefault;
	}
	
	public final long getItemAsLong(int nIndex) {
		BPowerPacketItemLong cItem = (BPowerPacketItemLong) getItem(nIndex);
		return cItem.getValue();
	}

	public final Long getItemAsLong(String sName) {
		int nIdx = findItemIndex(sName);
		if (nIdx >= 0) {
			BPowerPacketItemBase cItem = getItem(nIdx);
			if (cItem instanceof BPowerPacketItemLong) {
				return new Long(((BPowerPacketItemLong) cItem).getValue());
			}
		}
		return null;
	}

	public final long getItemAsLongDefault(String sName, long nDefault) {
		Long cValue = getItemAsLong(sName);
		return (cValue!=null) ? cValue.longValue() : nDefault;
	}
	
	public final float getItemAsSingle(int nIndex) {
		BPowerPacketItemFloat cItem = (BPowerPacketItemFloat) getItem(nIndex);
		return cItem.getValue();
	}

	public final Float getItemAsSingle(String sName) {
		int nIdx = findItemIndex(sName);
		if (nIdx >= 0) {
			BPowerPacketItemBase cItem = getItem(nIdx);
			if (cItem instanceof BPowerPacketItemFloat) {
				return new Float(((BPowerPacketItemFloat) cItem).getValue());
			}
		}
		return null;
	}

	public final float getItemAsSingleDefault(String sName, float fDefault) {
		Float cValue = getItemAsSingle(sName);
		return (cValue!=null) ? cValue.floatValue() : fDefault;
	}
	
	public final double getItemAsDouble(int nIndex) {
		BPowerPacketItemDouble cItem = (BPowerPacketItemDouble) getItem(nIndex);
		return cItem.getValue();
	}

	public final Double getItemAsDouble(String sName) {
		int nIdx = findItemIndex(sName);
		if (nIdx >= 0) {
			BPowerPacketItemBase cItem = getItem(nIdx);
			if (cItem instanceof BPowerPacketItemDouble) {
				return new Double(((BPowerPacketItemDouble) cItem).getValue());
			}
		}
		return null;
	}

	public final double getItemAsDoubleDefault(String sName, double dblDefault) {
		Double cValue = getItemAsDouble(sName);
		return (cValue!=null) ? cValue.doubleValue() : dblDefault;
	}
	

	public final long getItemAsDate(int nIndex) {
		return ((BPowerPacketItemDate) getItem(nIndex)).getJavaTime(true);
	}

	/**
	 * Returns the value of getJavaTime(true) from a date item, or null when the name is missing or
	 * the item is not a date.
	 */
	public final Long getItemAsDate(String sName) {
		int nIdx = findItemIndex(sName);
		if (nIdx >= 0) {
			BPowerPacketItemBase cItem = getItem(nIdx);
			if (cItem instanceof BPowerPacketItemDate) {
				return new Long(((BPowerPacketItemDate) cItem).getJavaTime(true));
			}
		}
		return null;
	}

	public final long getItemAsDateDefault(String sName, long nDefault) {
		Long cValue = getItemAsDate(sName);
		return (cValue!=null) ? cValue.longValue() : nDefault;
	}
	
	public final String getItemAsString(int nIndex) {
		BPowerPacketItemBase cItem = getItem(nIndex);
		return cItem.asString();
	}

	/**
	 * Works for any item class because it uses asString; the default variant below also
	 * substitutes when asString itself returns null.
	 */
	public final String getItemAsString(String sItemName) {
		BPowerPacketItemBase cItem = findItem(sItemName);
		return (cItem != null) ? cItem.asString() : null;
	}

	public final String getItemAsStringDefault(String sName, String sDefault) {
		String cValue = getItemAsString(sName);
		return (cValue!=null) ? cValue : sDefault;
	}
	
	/**
	 * Returns the item itself, so changes to it alter the packet without resetting the cached
	 * output size.
	 */
	public final BPowerPacketItemStringBase getStringItem(String sItemName) {
		int nIndex = findItemIndex(sItemName);
		if (nIndex >= 0) {
			BPowerPacketItemBase cItem = getItem(nIndex);
			if (cItem instanceof BPowerPacketItemStringBase) {
				return ((BPowerPacketItemStringBase) cItem);
			}
		}
		return null;
	}

	public final int getItemAsBinary(int nIndex, OutputStream cOutStm) throws IOException {
		BPowerPacketItemBinary cItem = (BPowerPacketItemBinary) getItem(nIndex);
	    return cItem.getValue(cOutStm);
	}

	public final BPowerPacketItemBinary getBinaryItem(String sItemName) {
		int nIndex = findItemIndex(sItemName);
		if (nIndex >= 0) {
			BPowerPacketItemBase cItem = getItem(nIndex);
			if (cItem instanceof BPowerPacketItemBinary) {
				return (BPowerPacketItemBinary) cItem;
			}
		}
		return null;
	}
	
	public final int getResultItem() {
		// findItem returns null for a missing name and casting null succeeds, so the null check
		// below handles that case; an existing Result item of another class makes the cast throw.
		BPowerPacketItemInt cItem = (BPowerPacketItemInt) findItem(PARAM_RESULT);
		return (cItem==null) ? 0x0FFFFFFF : cItem.getValue(); // 0x0FFFFFFF when there is no result item
	}
	
	public final String getBPParamValue() {
		BPowerPacketItemStringBase cItem = getStringItem(PARAM_PARAM_VALUE); 
		return cItem != null ? cItem.asString() : null;
	}
	
	/**
	 * Returns -1 when there is no binary file-data item, otherwise whatever the item's getValue
	 * writes to cOutStm.
	 */
	public final int getBPFileData(OutputStream cOutStm) throws IOException {
		BPowerPacketItemBinary cItem = getBinaryItem(PARAM_FILE_DATA); 
		return (cItem != null) ? cItem.getValue(cOutStm) : -1;
	}
	
	public final String getBPErrMsg() {
		BPowerPacketItemStringBase cItem = getStringItem(PARAM_ERR_MSG); 
		return cItem != null ? cItem.asString() : null;
	}
	
    /**
     * Serializes the body without header into a memory buffer presized from the cached output size
     * and computes CRC32 over the bytes actually written. A failure returns -1, which lies outside
     * CRC32's range of 0 to 2^32-1, so callers can detect it.
     */
    public final long calcCRC32() {
        InputOutputMemoryStream cStream = new InputOutputMemoryStream(getOutputSize(false, false));
        try {
        	saveToStream(cStream.getOutputStream(), false);
        } catch(Exception e) {
        	return -1L;
        }
        CRC32 cCRC = new CRC32();
        cCRC.update(cStream.buffer(), 0, cStream.size());
        return cCRC.getValue();
    }
}
