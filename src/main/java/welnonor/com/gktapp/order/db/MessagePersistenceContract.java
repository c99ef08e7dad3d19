/*
 * Defines the names shared by MessageDBHelper and MessageProvider: the message table, its columns,
 * the ordered column list and the external-storage directory used to cache message files. Only
 * constants and static members are declared here.
 */
package welnonor.com.gktapp.order.db;

import android.os.Environment;
import android.provider.BaseColumns;

/**
 * 消息持久化
 */
public final class MessagePersistenceContract {
    /** 消息文件缓存目录*/
    public static String MESSAGE_CACHE_DIR= Environment.getExternalStorageDirectory().getAbsolutePath()+
            "/bpowergkt/messageCache/";

    /**
     * Declares no instance state, and every member is static.
     */
    public MessagePersistenceContract() {

    }

    /**
     * Implementing BaseColumns supplies _ID, which the table creation SQL uses as the integer
     * primary key.
     */
    public static abstract class MessageEntry implements BaseColumns {
        /**
         * Serves both as the SQL table name and as the path segment of the provider's content
         * URIs.
         */
        public static final String TABLE_NAME = "message";

        //消息  id
        public static final String COLUMN_NAME_ENTRY_ID = "messageid";
        //标题
        public static final String COLUMN_NAME_TITLE = "title";
        //消息内容
        public static final String COLUMN_NAME_CONTENT = "content";
        //内容类型 1=文本类型,2=图片类型,3=音频类型
        public static final String COLUMN_NAME_CONTENT_TYPE = "contenttype";
        //消息类型  1=通知,2=指令,3=消息
        public static final String COLUMN_NAME_MESSAGE_TYPE = "messagetype";
        //发送人  id
        public static final String COLUMN_NAME_SENDER_ID = "senderid";
        //发送人 name
        public static final String COLUMN_NAME_SENDER_NAME = "sendername";
        //发送部门 id
        public static final String COLUMN_NAME_SENDER_ORG_ID = "senderorgid";
        //发送时间
        public static final String COLUMN_NAME_SENDER_TIME = "sendertime";
        //接收人  id
        public static final String COLUMN_NAME_RECEIVER_ID = "receiverid";
        //接收人name
        public static final String COLUMN_NAME_RECEIVER_NAME = "receivername";
        //接收时间
        public static final String COLUMN_NAME_RECEIVER_TIME = "receivertime";
        //会话id
        public static final String COLUMN_NAME_CONVERSATION_ID = "conversationid";
        //会话状态
        public static final String COLUMN_NAME_CONVERSATION_STATE = "conversationstate";
        //消息签收状态
        public static final String COLUMN_NAME_SIGN_STATE = "state";
        //消息文件 本地存储路径
        public static final String COLUMN_NAME_LOCALPATH = "localpath";
        //消息文件名
        public static final String COLUMN_NAME_FILENAME = "filename";

        /**
         * The order here differs from the table creation order: conversationstate comes before
         * state, localpath and filename here, but it is the last column in the table. Do not rely
         * on this array for positional copies.
         */
        public static String MESSAGE_COLUMNS[] = {BaseColumns._ID, COLUMN_NAME_ENTRY_ID,
                COLUMN_NAME_TITLE, COLUMN_NAME_CONTENT, COLUMN_NAME_CONTENT_TYPE,
                COLUMN_NAME_MESSAGE_TYPE, COLUMN_NAME_SENDER_ID,COLUMN_NAME_SENDER_NAME, COLUMN_NAME_SENDER_ORG_ID,
                COLUMN_NAME_SENDER_TIME,COLUMN_NAME_RECEIVER_ID,COLUMN_NAME_RECEIVER_NAME,
                COLUMN_NAME_RECEIVER_TIME,COLUMN_NAME_CONVERSATION_ID, COLUMN_NAME_CONVERSATION_STATE,
                COLUMN_NAME_SIGN_STATE,COLUMN_NAME_LOCALPATH,COLUMN_NAME_FILENAME};

    }
}
