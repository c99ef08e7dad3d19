package welnonor.com.gktapp.order.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

import bpower.mobile.lib.ClientKernel;

public class MessageProvider extends ContentProvider {
    public static final String CONTENT_AUTHORITY = "welnonor.com.gktapp.order.db.MessageProvider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final Uri MESSAGE_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(MessagePersistenceContract.MessageEntry.TABLE_NAME).build();
    public static final int MESSAGE_ALL = 1;
    public static final int MESSAGE_ITEM = 2;
    public static final int MESSAGE_CONVERSATION = 3;
    public static final int MESSAGE_LATEST = 4;
    public static final int MESSAGE_OLDEST = 5;
    public static final int MESSAGE_UPDATEUNREAD = 6;
    public static final int MESSAGE_UPDATEUNSIGN = 7;
    private static final int MESSAGE_INSERTHISTORY = 8;
    private static final int MESSAGE_UPDATECONVERSSATION = 9;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Returns the newest message of each conversation by matching its sendertime to the group
     * maximum. The unread count includes messages in that conversation with state '0' whose sender
     * is not %1$s. Conversations whose conversationstate is not null are excluded.
     */
    private static String requeryConversation = "select m._id,m.messageid as 消息编号,m.conversationid as 会话编号,m.content as 内容,"
            + "m.messagetype as 消息类型,m.contenttype as 内容类型,m.senderid as 发送人编号,m.sendername as 发送人,"
            + "m.receiverid as 接收人编号,m.receivername as 接收人,m.sendertime as 最新时间,"
            + "(select count(*) from message where conversationid=m.conversationid and state = '0' "
            + " and senderid<>%1$s) as 未读数 from message m,(select conversationid as conversationid,max(sendertime) as latesttime from message group by conversationid) g where m.sendertime=g.latesttime and m.conversationid=g.conversationid and conversationstate is null ";
    /**
     * messageid is TEXT. Both queries cast it to integer to order by number, since by string
     * "9" ranks above "10".
     */
    private static String requeryMaxID = "select messageid from message order by cast(messageid as integer) desc limit 0,1";
    private static String requeryMinID = "select messageid from message order by cast(messageid as integer) asc limit 0,1";

    static {
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME, MESSAGE_ALL);
        // "#" matches digits only, so the conversation path needs a numeric id. Literal segments
        // such as latest or updateUnread never match the message/# pattern.
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME + "/conversation/#", MESSAGE_CONVERSATION);
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME + "/#", MESSAGE_ITEM);
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME + "/latest", MESSAGE_LATEST);
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME + "/oldest", MESSAGE_OLDEST);
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME + "/updateUnread", MESSAGE_UPDATEUNREAD);
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME + "/updateUnsign", MESSAGE_UPDATEUNSIGN);
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME + "/updateConversation", MESSAGE_UPDATECONVERSSATION);
        sUriMatcher.addURI(CONTENT_AUTHORITY, MessagePersistenceContract.MessageEntry.TABLE_NAME + "/insertHistory", MESSAGE_INSERTHISTORY);
    }

    private MessageDBHelper mMessageDBHelper;
    private ContentResolver mResolver;

    public static Uri buildMessageUriWith(String id) {
        // MESSAGE_ITEM only matches when id is all digits.
        Uri uri = MESSAGE_CONTENT_URI.buildUpon().appendPath(id).build();
        return uri;
    }

    public static Uri buildConversationUriWith(String id) {
        Uri uri = MESSAGE_CONTENT_URI.buildUpon().appendPath("conversation").appendPath(id).build();
        return uri;
    }

    public static Uri buildLatestIDUri() {
        Uri uri = MESSAGE_CONTENT_URI.buildUpon().appendPath("latest").build();
        return uri;
    }

    public static Uri buildOldestIDUri() {
        Uri uri = MESSAGE_CONTENT_URI.buildUpon().appendPath("oldest").build();
        return uri;
    }

    public static Uri buildUpdateUnreadUri() {
        Uri uri = MESSAGE_CONTENT_URI.buildUpon().appendPath("updateUnread").build();
        return uri;
    }

    public static Uri buildUpdateUnSignUri() {
        Uri uri = MESSAGE_CONTENT_URI.buildUpon().appendPath("updateUnsign").build();
        return uri;
    }

    public static Uri buildUpdateConversationUri() {
        Uri uri = MESSAGE_CONTENT_URI.buildUpon().appendPath("updateConversation").build();
        return uri;
    }

    public static Uri buildInsertHistoryUri() {
        Uri uri = MESSAGE_CONTENT_URI.buildUpon().appendPath("insertHistory").build();
        return uri;
    }

    public static Uri buildMessageUri() {
        return MESSAGE_CONTENT_URI.buildUpon().build();
    }

    @Override
    public boolean onCreate() {
        mMessageDBHelper = new MessageDBHelper(getContext());
        // The resolver is cached for the change notifications sent by insert, update and delete.
        mResolver = getContext().getContentResolver();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mMessageDBHelper.getReadableDatabase();
        Cursor cursor = null;
        String table = MessagePersistenceContract.MessageEntry.TABLE_NAME;
        switch (sUriMatcher.match(uri)) {
            case MESSAGE_ALL: {
                cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case MESSAGE_ITEM: {
                long id = ContentUris.parseId(uri);
                // The caller's selection is wrapped in parentheses before the id test is added.
                // For example, "a=1 or b=2" becomes "(a=1 or b=2) and _id=5", so the OR stays
                // limited to that row.
                String where = MessagePersistenceContract.MessageEntry._ID + "=" + id;
                if (selection != null && !"".equals(selection)) {
                    where = "(" + selection + ") and " + where;
                }
                cursor = db.query(table, projection, where, selectionArgs, null, null, sortOrder);
                break;
            }
            case MESSAGE_CONVERSATION: {
                long id = ContentUris.parseId(uri);
                String sql = "";
                String[] args = null;
                // The summary query is built only when exactly two selection args are given, as
                // LIKE patterns for sendername and receivername. projection, selection and
                // sortOrder are ignored for this path.
                if (selectionArgs.length == 2) {
                    // String.format puts the numeric id from the path where %1$s stands, so unread
                    // counts exclude messages sent by that id.
                    sql = String.format(requeryConversation, id) + " and (sendername like ? or receivername like ?)";
                    args = new String[]{selectionArgs[0], selectionArgs[1]};
                }
                cursor = db.rawQuery(sql, args);
                break;
            }
            case MESSAGE_LATEST: {
                cursor = db.rawQuery(requeryMaxID, null);
                break;
            }
            case MESSAGE_OLDEST: {
                cursor = db.rawQuery(requeryMinID, null);
                break;
            }
        }
        // An unmatched URI returns null.
        if (cursor != null) {
            // The cursor is refreshed by a notifyChange on this same URI, such as the conversation
            // URI notified by insert and update.
            cursor.setNotificationUri(mResolver, uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String table = MessagePersistenceContract.MessageEntry.TABLE_NAME;
        // The row is inserted before the URI is matched, so any URI inserts into the table, and
        // only MESSAGE_ALL notifies. For example, .../message with row id 42 returns
        // .../message/42.
        long id = mMessageDBHelper.getWritableDatabase().insert(table, MessagePersistenceContract.MessageEntry._ID, contentValues);
        Uri newUri = ContentUris.withAppendedId(uri, id);
        switch (sUriMatcher.match(uri)) {
            case MESSAGE_ALL:
                mResolver.notifyChange(newUri, null);
                // Refreshes the current user's conversation summary so the new message shows up in
                // it.
                mResolver.notifyChange(buildConversationUriWith(ClientKernel.getKernel().getUserNum()), null);
                break;
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = MessagePersistenceContract.MessageEntry.TABLE_NAME;
        SQLiteDatabase db = mMessageDBHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case MESSAGE_ALL:
                // Only the whole-table URI deletes rows; other URIs return 0 but still send the
                // notification below.
                count = db.delete(table, selection, selectionArgs);
                break;
        }
        mResolver.notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mMessageDBHelper.getWritableDatabase();
        String table = MessagePersistenceContract.MessageEntry.TABLE_NAME;
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            // All four matched paths run the same update, but only MESSAGE_UPDATECONVERSSATION
            // sends a change notification, to the current user's conversation URI.
            case MESSAGE_ALL:
                count = db.update(table, contentValues, selection, selectionArgs);
                break;
            case MESSAGE_UPDATEUNREAD:
                count = db.update(table, contentValues, selection, selectionArgs);
                break;
            case MESSAGE_UPDATEUNSIGN:
                count = db.update(table, contentValues, selection, selectionArgs);
                break;
            case MESSAGE_UPDATECONVERSSATION:
                count = db.update(table, contentValues, selection, selectionArgs);
                mResolver.notifyChange(buildConversationUriWith(ClientKernel.getKernel().getUserNum()), null);
                break;
        }
        return count;
    }
}
