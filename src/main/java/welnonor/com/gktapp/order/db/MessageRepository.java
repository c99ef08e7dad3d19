/*
 * Writes, queries and updates chat message rows through the app's ContentResolver, with a
 * different MessageProvider URI for each operation. The insert methods copy, by reflection, each
 * declared field of a MessageModel whose name appears in MESSAGE_COLUMNS into ContentValues, so
 * the model's field names must match the column names. The query methods build CursorLoaders over
 * MESSAGE_COLUMNS with positional selection arguments. The update methods pass caller-supplied
 * values and where clauses straight to the provider.
 */
package welnonor.com.gktapp.order.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;

import bpower.mobile.lib.ClientKernel;

import welnonor.com.gktapp.BaiduLocation;
import welnonor.com.gktapp.lib.ReflectUtils;
import welnonor.com.gktapp.order.db.model.MessageModel;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * 消息测表仓库类
 */

public class MessageRepository {

    //插入信息
    public static void insertLocalMessage(MessageModel messageModel) throws NoSuchFieldException, IllegalAccessException {
        // Only fields declared directly on the model's class are scanned; inherited fields are
        // not. Each matching field must hold a String or null, because its value is cast to String
        // before it is stored.
        ContentValues vaules = new ContentValues();
        Field[] fields = messageModel.getClass().getDeclaredFields();
        List<String> columnsList = Arrays.asList(MessagePersistenceContract.MessageEntry.MESSAGE_COLUMNS);

        for (int i = 0; i < fields.length; i++) {
            String fieldName = fields[i].getName();
            if (columnsList.contains(fieldName)) {
                String value = (String) ReflectUtils.getProperties(messageModel, fieldName);
                vaules.put(fields[i].getName(), value);
            }
        }

        // The same ContentValues go to the plain message URI here, while insertHistoryMessage
        // sends them to the history URI.
        BaiduLocation.getApplication().getContentResolver().insert(MessageProvider.buildMessageUri(), vaules);
    }


    //插入历史表
    public static void insertHistoryMessage(MessageModel messageModel) throws NoSuchFieldException, IllegalAccessException {
        // Same column copying as insertLocalMessage; only the target URI differs.
        ContentValues vaules = new ContentValues();
        Field[] fields = messageModel.getClass().getDeclaredFields();
        List<String> columnsList = Arrays.asList(MessagePersistenceContract.MessageEntry.MESSAGE_COLUMNS);
        for (int i = 0; i < fields.length; i++) {
            String fieldName = fields[i].getName();
            if (columnsList.contains(fieldName)) {
                String value = (String) ReflectUtils.getProperties(messageModel, fieldName);
                vaules.put(fields[i].getName(), value);
            }
        }
        BaiduLocation.getApplication().getContentResolver().insert(MessageProvider.buildInsertHistoryUri(), vaules);
    }

    /**
     * Returns null when ClientKernel has no kernel, so callers must handle a missing loader. The
     * current user's number becomes part of the conversation URI.
     */
    public static CursorLoader getConversationList(Context context, String mobilPhone) {
        CursorLoader simpleCursorLoader = null;
        if (ClientKernel.getKernel() != null) {
            String selfUserid = ClientKernel.getKernel().getUserNum();
            StringBuffer selectionB = new StringBuffer();
            selectionB.append("sendername").append("=?").append(" or ").append("receivername").append("=?");
            // Both placeholders get the same argument, one for sendername and one for
            // receivername.
            String[] selectionArgs = new String[]{"%" + mobilPhone + "%", "%" + mobilPhone + "%"};

            simpleCursorLoader = new CursorLoader(context, MessageProvider.buildConversationUriWith(selfUserid),
                    MessagePersistenceContract.MessageEntry.MESSAGE_COLUMNS,
                    selectionB.toString(), selectionArgs, null);
        }
        return simpleCursorLoader;
    }

    //获取会话详情
    public static CursorLoader getConversationDetails(Context context, String receiverid) {
        StringBuffer selectB = new StringBuffer();
        // Matches both directions of one chat. The two placeholder pairs are filled with (user,
        // receiverid) and (receiverid, user), so messages sent either way are returned, oldest
        // sendertime first.
        selectB.append("(").append("senderid").append("=?").append(" and ")
                .append("receiverid").append("=?").append(")").append(" or (").append("senderid").append("=?")
                .append(" and ").append("receiverid").append("=?").append(")");
        // Requires ClientKernel.getKernel() to return a kernel at this point.
        String userNum = ClientKernel.getKernel().getUserNum();
        String[] selectArgs = new String[]{userNum, receiverid, receiverid, userNum};
        CursorLoader simpleCursorLoader = new CursorLoader(context, MessageProvider.buildMessageUri(),
                MessagePersistenceContract.MessageEntry.MESSAGE_COLUMNS,
                selectB.toString(), selectArgs, "sendertime asc");
        return simpleCursorLoader;
    }

    //更新消息未读
    public static int updateUnread(ContentValues contentValues, String whereClause, String[] whereArgs) {
        // Each update method returns the row count the provider reports as changed. whereClause
        // and whereArgs follow ContentResolver rules, with one argument per ? placeholder.
        return BaiduLocation.getApplication().getContentResolver().update(MessageProvider.buildUpdateUnreadUri(), contentValues, whereClause, whereArgs);

    }

    //更新未签收
    public static int updateUnsign(ContentValues contentValues, String whereClause, String[] whereArgs) {
        return BaiduLocation.getApplication().getContentResolver().update(MessageProvider.buildUpdateUnSignUri(), contentValues, whereClause, whereArgs);

    }

    //更新消息
    public static int updateMessage(ContentValues contentValues, String whereClause, String[] whereArgs) {
        return BaiduLocation.getApplication().getContentResolver().update(MessageProvider.buildMessageUri(), contentValues, whereClause, whereArgs);

    }

    //更新消息会话表
    public static int updateConversation(ContentValues contentValues, String whereClause, String[] whereArgs) {
        return BaiduLocation.getApplication().getContentResolver().update(MessageProvider.buildUpdateConversationUri(), contentValues, whereClause, whereArgs);
    }
}
