/*
 * Static helpers for the message feature: syncing with the server, building outgoing messages,
 * updating local state and parsing link markup. The three sync methods share one pattern. In the
 * background they read a message id from MessageProvider, build a "userid=…,messageid=…" request
 * and call CommonRepository.getRemoteCursorByMDP with an operation code. Then, on the UI thread,
 * they map each row's server column names into a MessageModel, store it through MessageRepository,
 * and report to the callback. The other helpers take the current user's fields from ClientKernel,
 * send JSON through UctApi, and pass selections to MessageRepository updates.
 */
package welnonor.com.gktapp.order.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Xml;

import bpower.mobile.lib.ClientKernel;

import com.alibaba.fastjson.JSON;
import com.android.uct.UctApi;

import welnonor.com.gktapp.BaiduLocation;
import welnonor.com.gktapp.common.ResultCallBack;
import welnonor.com.gktapp.common.data.CommonRepository;
import welnonor.com.gktapp.common.data.model.CommonQueryCursorModel;
import welnonor.com.gktapp.lib.LogUtil;
import welnonor.com.gktapp.order.db.MessageProvider;
import welnonor.com.gktapp.order.db.MessageRepository;
import welnonor.com.gktapp.order.db.model.MessageModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageUtils {
    /**
     * Serialises the whole model with fastjson and returns UctApi.do_UCTImDataReq's int result
     * unchanged; the first argument is fixed at 1.
     */
    public static int sendMessage(String toCallNumber,MessageModel messageModel){
        String messageStr= JSON.toJSONString(messageModel);
        return UctApi.do_UCTImDataReq(1, toCallNumber, messageStr);
    }

    /**
     * 获取未接收到的消息
     */
    public static void syncSenderMessage(final ResultCallBack callBack){
        // Same flow as syncMessage but with operation 10183; it does not read the 文件名 column, and
        // every callback call is guarded against a null callBack.
        AsyncTask<Void,Integer,CommonQueryCursorModel> asyncTask=new AsyncTask<Void, Integer, CommonQueryCursorModel>() {
            @Override
            protected CommonQueryCursorModel doInBackground(Void... params) {
                // The first column of the first row from the latest-id URI is used; with no local
                // rows the id stays "0", so the server is asked from id 0.
                Cursor cursor = BaiduLocation.getApplication().getContentResolver().query(MessageProvider.buildLatestIDUri(), null, null, null, null);
                String messageID="0";
                if (cursor!=null&&cursor.moveToFirst()){
                    messageID=cursor.getString(0);
                }
                if (cursor!=null){
                    cursor.close();
                }

                // For example, user number 1001 and latest id 57 give "userid=1001,messageid=57".
                String requestStr = "userid=" + ClientKernel.getKernel().getUserNum()+","
                        + "messageid=" + messageID;
                CommonQueryCursorModel commonQueryCursorModel = CommonRepository.getInstance().getRemoteCursorByMDP(10183, requestStr, null);
                return commonQueryCursorModel;
            }
            @Override
            protected void onPostExecute(CommonQueryCursorModel commonQueryCursorModel) {
                // A non-negative result code counts as success; a negative one goes to resultFail
                // with the model's error text.
                if (commonQueryCursorModel.getResultCode()>=0){
                    Cursor cursor=null;
                    try {
                        cursor=commonQueryCursorModel.getCursor();
                        // An exception anywhere in the loop, including a null cursor or a missing
                        // column whose index is -1, lands in the catch below; the success result
                        // is still reported after onError.
                        while (cursor.moveToNext()) {
                            MessageModel msg=new MessageModel();
                            msg.setTitle(cursor.getString(cursor.getColumnIndex("标题")));
                            msg.setContent(cursor.getString(cursor.getColumnIndex("内容")));
                            msg.setContenttype(cursor.getString(cursor.getColumnIndex("内容类别")));
                            msg.setConversationid(cursor.getString(cursor.getColumnIndex("会话编号")));
                            // The server's _id column becomes the message id that later syncs read
                            // back as the latest id.
                            msg.setMessageid(cursor.getString(cursor.getColumnIndex("_id")));
                            msg.setMessagetype(cursor.getString(cursor.getColumnIndex("消息类型")));
                            msg.setReceiverid(cursor.getString(cursor.getColumnIndex("接收人编号")));
                            msg.setReceivername(cursor.getString(cursor.getColumnIndex("接收人")));
                            msg.setReceivertime(cursor.getString(cursor.getColumnIndex("查看时间")));
                            msg.setSenderid(cursor.getString(cursor.getColumnIndex("发送人编号")));
                            msg.setSendername(cursor.getString(cursor.getColumnIndex("发送人")));
                            msg.setSenderorgid(cursor.getString(cursor.getColumnIndex("发送人单位编号")));
                            msg.setSendertime(cursor.getString(cursor.getColumnIndex("发送时间")));
                            msg.setState(cursor.getString(cursor.getColumnIndex("状态")));
                            MessageRepository.insertLocalMessage(msg);
                        }
                    } catch (Exception e) {
                        if (callBack!=null)
                            callBack.onError(e.toString());
                        e.printStackTrace();
                    }
                    if (callBack!=null){
                        // getCount reflects all rows returned, even if the loop failed partway, so
                        // "0" means the server sent rows and "1" means none or no cursor.
                        if (cursor != null && cursor.getCount() > 0) {
                            callBack.resultSuccess("0");
                        } else {
                            callBack.resultSuccess("1");
                        }
                    }

                }else {
                    if (callBack!=null)
                        callBack.resultFail(commonQueryCursorModel.getErrors());
                }
                super.onPostExecute(commonQueryCursorModel);
            }
        };
        asyncTask.execute();
    }
    /**
     * 获取未接收到的消息
     */
    public static void syncMessage(final ResultCallBack callBack){
        // Checks for new messages with operation 10181 and also copies the 文件名 column. callBack is
        // used without null checks, so callers must pass one; MessageService relies on the "0"/"1"
        // result.
        AsyncTask<Void,Integer,CommonQueryCursorModel> asyncTask=new AsyncTask<Void, Integer, CommonQueryCursorModel>() {
            @Override
            protected CommonQueryCursorModel doInBackground(Void... params) {
                Cursor cursor = BaiduLocation.getApplication().getContentResolver().query(MessageProvider.buildLatestIDUri(), null, null, null, null);
                String messageID="0";
                // A missing or empty latest-id result leaves "0", as in syncSenderMessage.
                if (cursor!=null&&cursor.moveToFirst()){
                    messageID=cursor.getString(0);
                }
                if (cursor!=null){
                    cursor.close();
                }

                String requestStr = "userid=" + ClientKernel.getKernel().getUserNum()+","
                        + "messageid=" + messageID;
                CommonQueryCursorModel commonQueryCursorModel = CommonRepository.getInstance().getRemoteCursorByMDP(10181, requestStr, null);
                return commonQueryCursorModel;
            }

            @Override
            protected void onPostExecute(CommonQueryCursorModel commonQueryCursorModel) {
                if (commonQueryCursorModel.getResultCode()>=0){
                    Cursor cursor=null;
                    try {
                        cursor=commonQueryCursorModel.getCursor();
                        while (cursor.moveToNext()) {
                            MessageModel msg=new MessageModel();
                            msg.setTitle(cursor.getString(cursor.getColumnIndex("标题")));
                            msg.setContent(cursor.getString(cursor.getColumnIndex("内容")));
                            msg.setContenttype(cursor.getString(cursor.getColumnIndex("内容类别")));
                            msg.setConversationid(cursor.getString(cursor.getColumnIndex("会话编号")));
                            msg.setMessageid(cursor.getString(cursor.getColumnIndex("_id")));
                            msg.setMessagetype(cursor.getString(cursor.getColumnIndex("消息类型")));
                            msg.setReceiverid(cursor.getString(cursor.getColumnIndex("接收人编号")));
                            msg.setReceivername(cursor.getString(cursor.getColumnIndex("接收人")));
                            msg.setReceivertime(cursor.getString(cursor.getColumnIndex("查看时间")));
                            msg.setSenderid(cursor.getString(cursor.getColumnIndex("发送人编号")));
                            msg.setSendername(cursor.getString(cursor.getColumnIndex("发送人")));
                            msg.setSenderorgid(cursor.getString(cursor.getColumnIndex("发送人单位编号")));
                            msg.setSendertime(cursor.getString(cursor.getColumnIndex("发送时间")));
                            msg.setState(cursor.getString(cursor.getColumnIndex("状态")));
                            msg.setFilename(cursor.getString(cursor.getColumnIndex("文件名")));
                            MessageRepository.insertLocalMessage(msg);
                        }
                    } catch (Exception e) {
                        // onError is followed by resultSuccess below, so a failing sync reports
                        // twice; "0" is still possible if the cursor had rows.
                        callBack.onError(e.toString());
                        e.printStackTrace();
                    }
                    if (cursor != null && cursor.getCount() > 0) {
                        callBack.resultSuccess("0");
                    } else {
                        callBack.resultSuccess("1");
                    }
                }else {
                    callBack.resultFail(commonQueryCursorModel.getErrors());
                }
                super.onPostExecute(commonQueryCursorModel);
            }
        };
        asyncTask.execute();
    }
    /**
     * 将cursor转为消息实体
     */
    public static List<MessageModel> convertCursor2List(Cursor messageCursor){
        // Maps a local cursor, with English column names, into models, starting from the cursor's
        // current position via moveToNext. Null or empty input gives an empty list, and an
        // exception returns the rows read so far. The cursor is not closed here.
        List<MessageModel> messages=new ArrayList<>();
        if (messageCursor!= null && messageCursor.getCount()>0){
            try {
                while (messageCursor.moveToNext()) {
                    MessageModel msg=new MessageModel();
                    msg.setTitle(messageCursor.getString(messageCursor.getColumnIndex("title")));
                    msg.setContent(messageCursor.getString(messageCursor.getColumnIndex("content")));
                    msg.setContenttype(messageCursor.getString(messageCursor.getColumnIndex("contenttype")));
                    msg.setConversationid(messageCursor.getString(messageCursor.getColumnIndex("conversationid")));
                    msg.setMessageid(messageCursor.getString(messageCursor.getColumnIndex("messageid")));
                    msg.setMessagetype(messageCursor.getString(messageCursor.getColumnIndex("messagetype")));
                    msg.setReceiverid(messageCursor.getString(messageCursor.getColumnIndex("receiverid")));
                    msg.setReceivername(messageCursor.getString(messageCursor.getColumnIndex("receivername")));
                    msg.setReceivertime(messageCursor.getString(messageCursor.getColumnIndex("receivertime")));
                    msg.setSenderid(messageCursor.getString(messageCursor.getColumnIndex("senderid")));
                    msg.setSendername(messageCursor.getString(messageCursor.getColumnIndex("sendername")));
                    msg.setSenderorgid(messageCursor.getString(messageCursor.getColumnIndex("senderorgid")));
                    msg.setSendertime(messageCursor.getString(messageCursor.getColumnIndex("sendertime")));
                    msg.setState(messageCursor.getString(messageCursor.getColumnIndex("state")));
                    msg.setFilename(messageCursor.getString(messageCursor.getColumnIndex("filename")));
                    messages.add(msg);
                }
            } catch (Exception e) {
                LogUtil.d("MessageUtils",e.toString());
                e.printStackTrace();
            }
        }
        return  messages;
    }
    /**
     * 加载历史消息
     * @param otherID
     * @param callBack
     */
    public static void loadHistoryMessage(String otherID,final MessageCallBack callBack){
        AsyncTask<Void,Integer,CommonQueryCursorModel> asyncTask=new AsyncTask<Void, Integer, CommonQueryCursorModel>() {
            @Override
            protected CommonQueryCursorModel doInBackground(Void... params) {
                // Asks the provider for the oldest stored message id; it becomes the paging point
                // for older history from the server.
                Cursor messageIDCursor= BaiduLocation.getApplication().getContentResolver().query(MessageProvider.buildOldestIDUri(),new String[]{"messageid"},null,null,null);
                String messageID="1";
                if (messageIDCursor!=null && messageIDCursor.moveToFirst()){
                    messageID=messageIDCursor.getString(0);
                }
                if (messageIDCursor!=null){
                    messageIDCursor.close();
                }
                CommonQueryCursorModel commonQueryCursorModel;
                // When no oldest id is found, or it is literally "1", the network call is skipped
                // and result code -3 is set, which onPostExecute turns into "无历史记录.".
                if ("1".equals(messageID)){
                    commonQueryCursorModel=new CommonQueryCursorModel();
                    commonQueryCursorModel.setResultCode(-3);
                }else{
                    // For example, user 1001, other party 2002 and oldest id 40 give
                    // "userid=1001,otherid=2002,messageid=40" for operation 10182.
                    String requestStr = "userid=" + ClientKernel.getKernel().getUserNum() + ","
                            +"otherid="+otherID+","
                            + "messageid=" + messageID;
                    commonQueryCursorModel = CommonRepository.getInstance().getRemoteCursorByMDP(10182, requestStr, null);
                }
                return commonQueryCursorModel;
            }
            @Override
            protected void onPostExecute(CommonQueryCursorModel commonQueryCursorModel) {
                if (commonQueryCursorModel.getResultCode()>=0){
                    List<MessageModel> messages=new ArrayList<>();
                    Cursor cursor=null;
                    try {
                        cursor=commonQueryCursorModel.getCursor();
                        boolean flag=false;
                        while (cursor.moveToNext()) {
                            flag=true;
                            MessageModel msg=new MessageModel();
                            msg.setTitle(cursor.getString(cursor.getColumnIndex("标题")));
                            msg.setContent(cursor.getString(cursor.getColumnIndex("内容")));
                            msg.setContenttype(cursor.getString(cursor.getColumnIndex("内容类别")));
                            msg.setConversationid(cursor.getString(cursor.getColumnIndex("会话编号")));
                            msg.setMessageid(cursor.getString(cursor.getColumnIndex("_id")));
                            msg.setMessagetype(cursor.getString(cursor.getColumnIndex("消息类型")));
                            msg.setReceiverid(cursor.getString(cursor.getColumnIndex("接收人编号")));
                            msg.setReceivername(cursor.getString(cursor.getColumnIndex("接收人")));
                            msg.setReceivertime(cursor.getString(cursor.getColumnIndex("查看时间")));
                            msg.setSenderid(cursor.getString(cursor.getColumnIndex("发送人编号")));
                            msg.setSendername(cursor.getString(cursor.getColumnIndex("发送人")));
                            msg.setSenderorgid(cursor.getString(cursor.getColumnIndex("发送人单位编号")));
                            msg.setSendertime(cursor.getString(cursor.getColumnIndex("发送时间")));
                            msg.setState(cursor.getString(cursor.getColumnIndex("状态")));
                            msg.setFilename(cursor.getString(cursor.getColumnIndex("文件名")));
                            // Each row is saved with insertHistoryMessage before the whole list is
                            // handed to the callback.
                            MessageRepository.insertHistoryMessage(msg);
                            messages.add(msg);
                        }
                        // resultSuccess receives the list whether or not a row was read, so an
                        // empty list means the server returned no older messages.
                        if (flag){
                            callBack.resultSuccess(messages);
                        }else{
                            callBack.resultSuccess(messages);
                        }
                    } catch (Exception e) {
                        // After onError, the rows collected before the failure are still delivered
                        // through resultSuccess.
                        callBack.onError(e.toString());
                        e.printStackTrace();
                        callBack.resultSuccess(messages);
                    }

                }else if (commonQueryCursorModel.getResultCode()==-3){
                    callBack.resultFail("无历史记录.");
                }else {
                    callBack.resultFail(commonQueryCursorModel.getErrors());
                }
                super.onPostExecute(commonQueryCursorModel);
            }
        };
        asyncTask.execute();
    }
    /**
     * 获取对讲组的推送消息
     * @return
     */
    public static MessageModel getTuiSongMessage(
                                     String content,
                                     String toUserID,
                                     String toUserName,String conversationID,String messageID,String timeStr,String localPath) {
        // Builds an outgoing text message from the current user. ClientKernel supplies the
        // sender's id, name and organisation; the state is "0", the message type "3" and the
        // content type is fixed at "1", while the caller gives the receiver, conversation, id,
        // time and local path.
        MessageModel msgModel = new MessageModel();
        //消息状态
        msgModel.setState("0");
        //发送时间
        msgModel.setSendertime(timeStr);
        //发送人单位编号
        msgModel.setSenderorgid(ClientKernel.getKernel().getUserOrgID());
        //发送人
        msgModel.setSendername(ClientKernel.getKernel().getUserName());
        //发送人编号
        msgModel.setSenderid(ClientKernel.getKernel().getUserNum());
        //内容
        msgModel.setContent(content);
        //内容类别  文本:1 音频:2 视频:3 图片:4
        msgModel.setContenttype("1");
        //会话编号
        msgModel.setConversationid(conversationID);
        //消息编号
        msgModel.setMessageid(messageID);
        //消息类型
        msgModel.setMessagetype("3");
        //接收人编号
        msgModel.setReceiverid(toUserID);
        //接收人
        msgModel.setReceivername(toUserName);

        msgModel.setTitle("");

        msgModel.setLocalpath(localPath);

        return msgModel;
    }
    /**
     * 获取对讲组的推送消息
     * @return
     */
    public static MessageModel getCommonMessage(
            String content,String contentType,
            String toUserID,
            String toUserName,String conversationID,String messageID,String timeStr,String localPath) {
        // Identical to getTuiSongMessage except that the content type comes from the caller, using
        // the codes in the comment below.
        MessageModel msgModel = new MessageModel();
        //消息状态
        msgModel.setState("0");
        //发送时间
        msgModel.setSendertime(timeStr);
        //发送人单位编号
        msgModel.setSenderorgid(ClientKernel.getKernel().getUserOrgID());
        //发送人
        msgModel.setSendername(ClientKernel.getKernel().getUserName());
        //发送人编号
        msgModel.setSenderid(ClientKernel.getKernel().getUserNum());
        //内容
        msgModel.setContent(content);
        //内容类别  文本:1 语音:2 视频:3 图片:4
        msgModel.setContenttype(contentType);
        //会话编号
        msgModel.setConversationid(conversationID);
        //消息编号
        msgModel.setMessageid(messageID);
        //消息类型
        msgModel.setMessagetype("3");
        //接收人编号
        msgModel.setReceiverid(toUserID);
        //接收人
        msgModel.setReceivername(toUserName);

        msgModel.setTitle("");

        msgModel.setLocalpath(localPath);

        return msgModel;
    }
    /**
     * 更新未读消息为已读
     * @param conversationID
     * @return
     */
    public static int updateUnread(String conversationID){
        // Sets state "1" only on rows of this conversation that are still '0' and whose receiver
        // is the current user. The conversation id is bound as an argument, but the user number is
        // concatenated into the selection. Whatever MessageRepository.updateUnread returns is
        // passed back.
        ContentValues values=new ContentValues();
        values.put("state","1");
        return MessageRepository.updateUnread(values,"conversationid=? and state= '0' and receiverid="+ClientKernel.getKernel().getUserNum(),new String[]{conversationID});
    }
    /**
     * 更新为未签收
     * @param messageID
     * @return
     */
    public static int updateUnsigned(String messageID){
        ContentValues values=new ContentValues();
        values.put("state","2");
        // Only rows in state '0' or '1' move to "2", so a message already in state "2" is left as
        // it is.
        return MessageRepository.updateUnsign(values,"messageid=? and state IN('0','1')",new String[]{messageID});
    }

    /**
     * 更新会话为已读
     * @param messageID
     * @return
     */
    public static int updateConversation(String messageID){
        ContentValues values=new ContentValues();
        values.put("conversationstate","1");
        // Sets conversationstate "1" on the row or rows with this message id.
        return MessageRepository.updateConversation(values,"messageid=? ",new String[]{messageID});
    }
    /**
     * Sets conversationstate "1" on every message whose id is in the list, in one update.
     */
    public static int updateConversation(ArrayList<String> messageIDs) {
        ContentValues values = new ContentValues();
        // one placeholder per message id
        String sqlIds = "";
        // Builds one placeholder per id; three ids give "?, ?, ?" and the selection "messageid in
        // (?, ?, ?)", with the ids as arguments in list order. An empty list gives "messageid in
        // ()" with no arguments.
        for (int i = 0;i < messageIDs.size();i ++) {
            if (i != messageIDs.size() - 1) {
                sqlIds += "?, ";
            } else {
                sqlIds += "?";
            }
        }
        values.put("conversationstate","1");
        return MessageRepository.updateConversation(values,"messageid in (" + sqlIds + ")" ,messageIDs.toArray(new String[0]));
    }

    /**
     * 更新本地文件路径
     * @param messageID
     * @param localPath
     * @return
     */
    public static int updateMessageFilePath(String messageID, String localPath) {
        ContentValues values=new ContentValues();
        values.put("localpath", localPath);
        // Stores where a message's file was saved locally, matched by message id.
        return MessageRepository.updateMessage(values,"messageid=?",new String[]{messageID});
    }

    /**
     * 解析xml
     * @param xmlStr
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     * @throws JSONException
     */
    public static List<org.json.JSONObject> parseMessageXml(String xmlStr) throws IOException, XmlPullParserException, JSONException {
        // Wrapping in <root> lets a fragment with several sibling elements, or text around them,
        // parse as one XML document.
        String s="<root>"+xmlStr+"</root>";
        List<org.json.JSONObject> AttList = null;
        org.json.JSONObject msgJson = null;
        // Encoding to UTF-8 bytes and telling the parser UTF-8 keeps non-ASCII titles intact.
        InputStream xmlInputStream=new ByteArrayInputStream(s.getBytes("UTF-8"));
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(xmlInputStream, "UTF-8");
        // The first event is START_DOCUMENT, which creates the list before any START_TAG can add
        // to it.
        int eventType = xpp.getEventType();
        String title;
        String url;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    AttList = new ArrayList<org.json.JSONObject>();
                    break;
                case XmlPullParser.START_TAG:
                    // Only <a> elements are collected, in document order, as objects with keys
                    // title and url from the title and href attributes. A missing attribute yields
                    // null, and putting null into a JSONObject leaves that key out.
                    if (xpp.getName().equals("a")) {
                        msgJson=new org.json.JSONObject();
                        title = xpp.getAttributeValue(null, "title");
                        url = xpp.getAttributeValue(null, "href");
                        msgJson.put("title",title);
                        msgJson.put("url",url);
                        AttList.add(msgJson);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xpp.getName().equals("a")) {

                    }
                    break;
            }
            eventType = xpp.next();
        }
        return AttList;
    }
    /**
     * Callback for loadHistoryMessage: resultSuccess gets the parsed history list, and after an
     * exception onError is followed by resultSuccess.
     */
    public interface MessageCallBack{
        void resultSuccess(List<MessageModel> messages);
        void onError(String exception);
        void resultFail(String result);
    }


}
