/*
 * Holds one short message and moves it between the database and callers. loadFromCursor rebuilds
 * it from a row and maps the three generic data columns into an MMSInfo or CMDInfo according to
 * the stored kind. saveToDb then picks the matching UctDb insert by the runtime type of info. One
 * read value drives both isReaded and isAddAbleObjList. After loading, only
 * setReadedAndAddableObjList changes it. Records sort by their time.
 */
package com.android.uct.model;

import android.database.Cursor;

/**
 * One short message (table uctmsg). type: 1 received, 2 sent, 3 draft; uctType: 1 to a user,
 * 2 to a group. read: 0 unread, 1 read and taken off its user's or group's list, 2 read and kept.
 * A picture message (MMSInfo) or a command (CMDInfo) carries its extra fields in info.
 */
public class ZShortMsgRecord implements Comparable<ZShortMsgRecord> {

    /** The extra fields of a message that is more than text. */
    public static class InfoObj {
    }

    public static class MMSInfo extends InfoObj {
        public String ftpPath;
        public String localPath;
        public String title;
        public String info;
    }

    public static class CMDInfo extends InfoObj {
        public String CmdID;
        public String SendTime;
        public String OrgName;
        public String CmdContent;
    }

    /**
     * Empty strings rather than null, so the getters return non-null text on a record that was
     * never loaded.
     */
    private String recvTel = "";
    private String sendTel = "";
    private String content = "";
    private int type;
    private int uctType;
    private long time;
    private int read;
    /**
     * Ids of a picture or command message, stored as given and set only by loadFromCursor or
     * setInfo.
     */
    private int msgId;
    private int flagId;
    private InfoObj info;

    public ZShortMsgRecord() {
    }

    public ZShortMsgRecord(String recvTel, String sendTel, String content, int type, int uctType) {
        this.recvTel = recvTel;
        this.sendTel = sendTel;
        this.content = content;
        this.type = type;
        this.uctType = uctType;
        // The creation moment becomes the message time, which compareTo orders by.
        this.time = System.currentTimeMillis();
    }

    public void loadFromCursor(Cursor c) {
        recvTel = c.getString(c.getColumnIndex("msgrecvtel"));
        sendTel = c.getString(c.getColumnIndex("msgsendtel"));
        content = c.getString(c.getColumnIndex("msgcontent"));
        type = c.getInt(c.getColumnIndex("imsgtype"));
        uctType = c.getInt(c.getColumnIndex("imsgucttype"));
        time = c.getLong(c.getColumnIndex("imsgtime"));
        read = c.getInt(c.getColumnIndex("imsgread"));
        msgId = c.getInt(c.getColumnIndex("imsgmmsmsgid"));
        flagId = c.getInt(c.getColumnIndex("imsgmmsflagId"));
        // The data columns mean different things for each kind, so they are first read as plain
        // strings and then mapped in the switch.
        String d1 = c.getString(c.getColumnIndex("imsgdata1"));
        String d2 = c.getString(c.getColumnIndex("imsgdata2"));
        String d3 = c.getString(c.getColumnIndex("imsgdata3"));
        // Kind 1 is a picture message and 240 a command. Any other kind leaves info as it was,
        // which is null on a fresh record, so saveToDb then writes plain text.
        switch (c.getInt(c.getColumnIndex("imsgmmstype"))) {
            case 1: {
                MMSInfo mms = new MMSInfo();
                mms.ftpPath = d1;
                mms.localPath = d2;
                mms.title = d3;
                // A picture message keeps its body text as the picture's info.
                mms.info = content;
                info = mms;
                break;
            }
            case 240: {
                CMDInfo cmd = new CMDInfo();
                cmd.CmdID = d1;
                // The second column is OrgName and the third is SendTime, the reverse of the field
                // order in CMDInfo. saveToDb passes them back to insertCmdShortMessage in this
                // same column order.
                cmd.OrgName = d2;
                cmd.SendTime = d3;
                cmd.CmdContent = content;
                info = cmd;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the ids and the extra fields together for the next saveToDb. Passing null info makes
     * the record save as plain text.
     */
    public void setInfo(int msgId, int flagId, InfoObj info) {
        this.msgId = msgId;
        this.flagId = flagId;
        this.info = info;
    }

    public InfoObj getInfo() {
        return info;
    }

    public String getRecvTel() {
        return recvTel;
    }

    public String getSendTel() {
        return sendTel;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public boolean isGroupMsg() {
        return uctType == 2;
    }

    /**
     * Both 1 and 2 count as read.
     */
    public boolean isReaded() {
        return read != 0;
    }

    /** Whether it belongs on its user's or group's message list. */
    public boolean isAddAbleObjList() {
        // Unread (0) and read-and-kept (2) stay on the list. Only 1 takes a message off it.
        return read != 1;
    }

    /** Marks it read and kept on its list; true if it was unread. */
    public synchronized boolean setReadedAndAddableObjList() {
        // Example: with read 0 the method returns true and read becomes 2. With read 1 it also
        // becomes 2 but returns false, so a message taken off its list is put back on it.
        boolean wasUnread = read == 0;
        read = 2;
        return wasUnread;
    }

    /**
     * For a picture message the saved text is m.info, and for a command it is CmdContent, not
     * content.
     */
    public void saveToDb(UctDb db) {
        if (info instanceof MMSInfo) {
            MMSInfo m = (MMSInfo) info;
            db.insertMMSShortMessage(recvTel, sendTel, m.info, m.localPath, m.ftpPath, m.title,
                    type, uctType, time, read, msgId, flagId);
        } else if (info instanceof CMDInfo) {
            CMDInfo m = (CMDInfo) info;
            db.insertCmdShortMessage(recvTel, sendTel, m.CmdID, m.OrgName, m.SendTime, m.CmdContent,
                    type, uctType, time, read, msgId, flagId);
        } else {
            db.insertShortMessage(recvTel, sendTel, content, type, uctType, time, read, msgId, flagId);
        }
    }

    /** By time. */
    @Override
    public int compareTo(ZShortMsgRecord other) {
        // Compares the values directly instead of subtracting, because the difference of two long
        // times could overflow an int.
        return time < other.time ? -1 : (time == other.time ? 0 : 1);
    }
}
