/*
 * Wraps calls to a server-side object made through BPowerRPCThreadExecutor. Each public call
 * builds a BPowerPacket function call from the object name and one function name, adds named
 * parameters, and sends it with remoteCall. It returns the server's result code and appends any
 * exception or server message to the caller's sErrMsg. A missing reply becomes 57345. Field data
 * travels as XML text: DataParam or addUpdateData build it for Insert and Update, genDataParam
 * builds the field request for GetData, and XmlToValues parses the reply back into names and
 * values. One QueryTable overload keeps its result cursor in a static field that getCursor
 * returns, so each such call replaces it for every caller.
 */
package welnonor.com.gktapp.lib;

import android.database.Cursor;
import android.util.Xml;

import bpower.common.Var;
import bpower.common.delphi.Delphi;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.packet.PacketDatasetExport;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TableManager {
    /**
     * Sent verbatim as the object name of every call; the constants below are the function names
     * each public method puts into its packet.
     */
    private static final String OBJ_TABLE_MANAGER = "台帐管理器";
    private static final String FN_TM_NEWKEY = "取主键";
    private static final String FN_TM_CANCELKEY = "取消主键";
    private static final String FN_TM_INSERT = "新增";
    private static final String FN_TM_UPDATE = "修改";
    private static final String FN_TM_DELETE = "删除";
    private static final String FN_TM_GETDATA = "取数据";
    private static final String FN_TM_TABLEQUERY = "台帐查询";
    private static final String FN_TM_LOCK = "锁定";
    private static final String FN_TM_UNLOCK = "解锁";
    /**
     * Passed as the wait argument of every remoteCall in this class.
     */
    private static final int DEF_WAIT_SECONDS = 0;

    /**
     * Written only by the QueryTable overload that takes plain int and long arguments, and only
     * when the export succeeds. It stays null until then and is shared by all callers of
     * getCursor.
     */
    private static Cursor dataset;

    public static Cursor getCursor() {
        return dataset;
    }

    /**
     * 获取主键
     * @param cExecutor 连接对象
     * @param sAccName 数据表名称
     * @param sKey [返回]主键值
     * @param sErrMsg [错误]错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int NewKey(BPowerRPCThreadExecutor cExecutor,String sAccName,StringBuffer sKey,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_NEWKEY);
        cPkt.addParam("sAccName", sAccName);
        try {
            // An exception leaves cResult null, so its message is appended here and the method
            // then returns 57345.
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            if (nResult == 0) {
                // The key is appended only on a 0 result and the buffer is not cleared first, so
                // callers should pass an empty sKey.
                sKey.append(cResult.getItemAsString("sKey"));
            }
            // The server message is appended whatever the code, including on success.
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }

    /**
     * 取消主键
     * @param cExecutor 连接对象 
     * @param sAccName 数据表名称
     * @param sKeyValue 主键值
     * @param sErrMsg [错误]错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int CancelKey(BPowerRPCThreadExecutor cExecutor,String sAccName,String sKeyValue,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_CANCELKEY);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sKeyValue", sKeyValue);
        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            // Only the result code and message are read from the reply.
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }

    /**
     * 新增
     * @param cExecutor 连接对象
     * @param sAccName 数据表名称
     * @param sData 数据
     * @param sKeyValue [返回]主键值
     * @param sErrMsg [错误]错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int Insert(BPowerRPCThreadExecutor cExecutor,String sAccName, String sData,StringBuffer sKeyValue,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_INSERT);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sData", sData);
        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            if (nResult == 0) {
                // The reply item is named sKeyVal, not sKeyValue as in the request parameters of
                // the other calls.
                sKeyValue.append(cResult.getItemAsString("sKeyVal"));
            }
            sErrMsg.append(cResult.getBPErrMsg());
            // Prints the whole error buffer, including any text the caller had already put in it.
            System.out.println(sErrMsg.toString());
        }
        return nResult;
    }

    /**
     * 修改
     * @param cExecutor 连接对象
     * @param sAccName 数据表名称
     * @param sKeyValue 主键值
     * @param sData 数据
     * @param sErrMsg [错误]错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int Update(BPowerRPCThreadExecutor cExecutor, String sAccName, String sKeyValue, String sData,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_UPDATE);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sData", sData);
        cPkt.addParam("sKeyValue", sKeyValue);

        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }


    /**
     * Returns a builder whose output is wrapped in the <数据项> root; chain addUpdateData and end
     * with finalAddData before passing the text as sData.
     */
    public static DataParam newUpdateData() {
        return new DataParam();
    }

    /**
     * Adds no root element, so the caller supplies any wrapper. Only the value goes through
     * HtmlEscape; the field name is inserted as given.
     */
    public static void addUpdateData(StringBuffer sData,String sFieldName, String sValue) {
        sData.append(String.format("<%s>%s</%s>", sFieldName, Delphi.HtmlEscape(sValue, false),sFieldName));
    }

    /**
     * 删除
     * @param cExecutor 连接对象
     * @param sAccName 数据表名称
     * @param sKeyValue 主键值
     * @param sErrMsg [错误]错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int Delete(BPowerRPCThreadExecutor cExecutor, String sAccName, String sKeyValue,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_DELETE);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sKeyValue", sKeyValue);

        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }

    /**
     * 取数据
     * @param cExecutor 连接对象
     * @param sAccName 数据表名称
     * @param sKeyValue 主键值
     * @param sData [返回]数据
     * @param sErrMsg [错误]错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int GetData(BPowerRPCThreadExecutor cExecutor, String sAccName,String sKeyValue, StringBuffer sData,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_GETDATA);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sKeyValue", sKeyValue);
        // The current contents of sData are sent as the request. The overloads below fill it with
        // one empty element per wanted field.
        cPkt.addParam("sData", sData.toString());
        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            if(nResult == 0){
                // On success the request text is replaced by the reply data. On failure sData
                // still holds the request.
                sData.delete(0, sData.length());
                sData.append(cResult.getItemAsString("sData"));
            }
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }

    /**
     * Parses the reply into a flat name-to-text table and copies each requested field into the
     * same index of sValues. A field absent from the reply gets null. Parse errors are only
     * printed, so whatever was collected before the error is still used.
     */
    private static void parseData(StringBuffer sData,String[] sFields,String[] sValues) {
        ByteArrayInputStream cStream = new ByteArrayInputStream(sData.toString().getBytes());
        XmlToValues handler = new XmlToValues();
        try {
            Xml.parse(cStream, Xml.Encoding.UTF_8, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Properties Datas   = handler.getValues();
        for (int i = 0; i < sFields.length; i++) {
            sValues[i] = Datas.getProperty(sFields[i]);
        }
    }

    /**
     * Overwrites each map value in place with the parsed text, or "" when the reply lacks that
     * field. No keys are added or removed, so the map's key set alone decides what is returned.
     */
    private static void parseData(StringBuffer sData,Map<String,String> cDataMap) {
        ByteArrayInputStream cStream = new ByteArrayInputStream(sData.toString().getBytes());
        XmlToValues handler = new XmlToValues();
        try {
            Xml.parse(cStream, Xml.Encoding.UTF_8, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Properties cDatas   = handler.getValues();
        Iterator<Map.Entry<String, String>> iter = cDataMap.entrySet().iterator();
        Map.Entry<String, String> cEntry;
        while (iter.hasNext()) {
            cEntry = iter.next();
            cEntry.setValue(cDatas.getProperty(cEntry.getKey(),""));
        }
    }

    /**
     * Produces one empty element per field with no root, for example {A,B} gives <A/><B/>, unlike
     * the map version below.
     */
    private static StringBuffer genDataParam(String[] sFields) {
        StringBuffer sData  = new StringBuffer("");
        for(String aField:sFields){
            sData.append("<" + aField + "/>");
        }
        return sData;
    }

    /**
     * Mismatched array lengths return 59401 without any remote call. Otherwise sValues is filled
     * only when the call returns 0, and on failure its entries are left as they were.
     */
    public static int GetData(BPowerRPCThreadExecutor cExecutor, String sAccName,String sKeyValue, String[] sFields,String[] sValues,StringBuffer sErrMsg) {
        int nResult = 0;
        if(sFields.length != sValues.length){
            sErrMsg.append("sFields,sValues参数长度不一致!");
            nResult = 59401;
        }else{
            StringBuffer sData = genDataParam(sFields);
            nResult = GetData(cExecutor,sAccName,sKeyValue,sData,sErrMsg);
            if(nResult == 0) parseData(sData,sFields,sValues);
        }
        return nResult;
    }

    /**
     * The map's keys form the request, and on success every value is replaced. On failure the map
     * is left unchanged.
     */
    public static int GetData(BPowerRPCThreadExecutor cExecutor, String sAccName,String sKeyValue,Map<String,String> cDataMap,StringBuffer sErrMsg) {
        StringBuffer sData = genDataParam(cDataMap);
        int nResult = GetData(cExecutor,sAccName,sKeyValue,sData,sErrMsg);
        if(nResult == 0) parseData(sData,cDataMap);
        return nResult;
    }

    /**
     * Wraps the key elements in the <数据项> root, for example keys A,B give <数据项><A/><B/></数据项>. The
     * element order follows the map's own iteration order.
     */
    private static StringBuffer genDataParam(Map<String,String> cDataMap) {
        StringBuffer sData  = new StringBuffer("");
        sData.append("<数据项>");
        Set<String> keys = cDataMap.keySet();
        Iterator<String> iter = keys.iterator();
        while(iter.hasNext()){
            sData.append("<" + iter.next() + "/>");
        }
        sData.append("</数据项>");
        return sData;
    }

    /**
     * 台帐查询
     * @param cExecutor 连接对象
     * @param sAccName
     * @param sParam 参数
     * @param nHandle [返回]句柄
     * @param dwFlags [返回]标志
     * @param cExport 数据容器
     * @param sErrMsg 错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int QueryTable(BPowerRPCThreadExecutor cExecutor, String sAccName,String sParam, Var<Integer> nHandle,Var<Long> dwFlags,PacketDatasetExport cExport,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_TABLEQUERY);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sParam", sParam);
        // nHandle and dwFlags are read from the holders as inputs and, on success, overwritten
        // from the reply, so the caller can send the returned values back on the next call.
        cPkt.addParam("nHandle", nHandle.getValue().intValue());
        cPkt.addParam("dwFlags", dwFlags.getValue().longValue());
        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            if(nResult == 0){
                BPowerPacketItemBinary cData = cResult.getBinaryItem("cStream");
                // A successful reply without a cStream item returns -2 at once. In that case no
                // server message is appended, and nHandle and dwFlags are not updated.
                if(cData==null)
                    return -2;
                // Rows are written into the caller's cExport, and the return value of getAsDataset
                // is ignored here, unlike in the other overload.
                cData.getAsDataset(cExport,false);
                nHandle.setValue(cResult.getItemAsInt("nHandle"));
                // dwFlags is fetched by looking up its item index first, whereas nHandle is read
                // by name.
                dwFlags.setValue(cResult.getItemAsLong(cResult.findItemIndex("dwFlags")));
            }
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }


    /**
     * Sends the same request as the overload above, but the handle and flags are passed by value
     * and never read back. Rows go into a new AndroidDatasetExport built from the application
     * context, and the resulting cursor is kept for getCursor.
     */
    public static int QueryTable(BPowerRPCThreadExecutor cExecutor, String sAccName,String sParam, int nHandle,long dwFlags,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_TABLEQUERY);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sParam", sParam);
        cPkt.addParam("nHandle", nHandle);
        cPkt.addParam("dwFlags", dwFlags);
        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            if(nResult == 0){
                BPowerPacketItemBinary cData = cResult.getBinaryItem("cStream");
                if(cData==null)
                    return -2;
                AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(),"","dataset",cPkt);
                // From here the method returns getAsDataset's value rather than the server code,
                // so any non-negative value both ends up as the return and lets the cursor be
                // stored.
                nResult = cData.getAsDataset(cExport,false);
                if(nResult > -1){
                    // Replaces the cursor that any earlier successful query stored.
                    dataset = cExport.query(null, null);
                }
            }
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }
    /**
     * 锁定
     * @param cExecutor 连接对象
     * @param sAccName
     * @param sKeyValue 主键
     * @param sComment 锁定说明
     * @param dwFlags 标志
     * @param sErrMsg 错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int Lock(BPowerRPCThreadExecutor cExecutor, String sAccName,String sKeyValue, String sComment, long dwFlags,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_LOCK);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sKeyValue", sKeyValue);
        // The lock comment travels as its own parameter next to the flags. Only the code and
        // message are read back.
        cPkt.addParam("sComment", sComment);
        cPkt.addParam("dwFlags", dwFlags);
        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }

    /**
     * 解锁
     * @param cExecutor 连接对象
     * @param sAccName
     * @param sKeyValue 主键
     * @param dwFlags 标志
     * @param sErrMsg 错误信息
     * @return 返回57345时，表示请求失败，详细信息看sErrMsg,0表示正常，其他错误详情sErrMsg
     */
    public static int UnLock(BPowerRPCThreadExecutor cExecutor, String sAccName, String sKeyValue, long dwFlags,StringBuffer sErrMsg) {
        BPowerPacket      cPkt    = new BPowerPacket();
        BPowerPacket      cResult = null;
        int               nResult = 0;

        cPkt.newFuncCall(OBJ_TABLE_MANAGER,FN_TM_UNLOCK);
        cPkt.addParam("sAccName", sAccName);
        cPkt.addParam("sKeyValue", sKeyValue);
        // Unlike Lock, no comment is sent, only the key and flags.
        cPkt.addParam("dwFlags", dwFlags);
        try {
            cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        } catch (Exception e) {
            sErrMsg.append(e.getMessage());
        }
        if (cResult == null) {
            nResult = 57345;
        } else {
            nResult = cResult.getResultItem();
            sErrMsg.append(cResult.getBPErrMsg());
        }
        return nResult;
    }

    /**
     * Builder for Insert and Update data. The constructor opens the <数据项> root, each addUpdateData
     * appends one escaped field element and returns this for chaining, and finalAddData closes the
     * root.
     */
    public static class DataParam{
        private StringBuffer m_sData;
        public DataParam(){
            m_sData = new StringBuffer("<数据项>");
        }
        public DataParam addUpdateData(String sFieldName,String sValue){
            m_sData.append(String.format("<%s>%s</%s>", sFieldName, Delphi.HtmlEscape(sValue, false),sFieldName));
            return this;
        }
        /**
         * Returns the builder's own buffer. A second call appends another closing tag, and fields
         * added after it fall outside the root, so call it once and last.
         */
        public StringBuffer finalAddData(){
            m_sData.append("</数据项>");
            return m_sData;
        }
    }

    /**
     * SAX handler that stores each element's trimmed text under its local name, so a later element
     * with the same name overwrites an earlier one. Text before a child element joins that child's
     * value: <r>t<A>x</A></r> gives A = "tx".
     */
    private static class XmlToValues extends DefaultHandler {
        private Properties     values;
        private StringBuffer   buffer;

        public Properties getValues() {
            return values;
        }

        public XmlToValues(){
            values = new Properties();
            buffer = new StringBuffer();
        }

        @Override
        public void characters(char[] ch, int start, int length)throws SAXException {
            // Text can arrive in several chunks, so it is collected until the closing tag.
            buffer.append(ch,start,length);
            super.characters(ch, start, length);
        }
        @Override
        public void endElement(String uri, String localName, String qName)throws SAXException {
            values.setProperty(localName, buffer.toString().trim());
            // Clearing after every end tag keeps a child's text out of its parent, so a wrapping
            // root like <数据项> is stored with an empty value.
            buffer.setLength(0);
            super.endElement(uri, localName, qName);
        }
    }
}
