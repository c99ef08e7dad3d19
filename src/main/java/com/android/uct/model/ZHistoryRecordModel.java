/*
 * Holds one call-history row. loadFromCursor fills it from a database cursor. update counts one
 * more call and stamps its time. saveToDb writes the row back through UctDb.insertHistory. update
 * and saveToDb share the object's lock, so a save never sees a new time without its new count.
 */
package com.android.uct.model;

import android.database.Cursor;

/** One line of the call history (table ucthistory): type 3 called out, 1 missed, 2 received. */
public class ZHistoryRecordModel {
    /**
     * Starts as an empty string rather than null, so getTelno on a record that was never loaded
     * does not return null.
     */
    private String telno = "";
    private int type;
    private long time;
    private int count;
    /**
     * Loaded and saved with the row, but update leaves it unchanged.
     */
    private long timeLong;

    public ZHistoryRecordModel() {
    }

    public ZHistoryRecordModel(String telno, int type) {
        this.telno = telno;
        this.type = type;
    }

    /**
     * The cursor must already be positioned on a row that has all five history columns.
     */
    public void loadFromCursor(Cursor c) {
        telno = c.getString(c.getColumnIndex("ihistel"));
        type = c.getInt(c.getColumnIndex("ihistype"));
        time = c.getLong(c.getColumnIndex("ihistime"));
        count = c.getInt(c.getColumnIndex("ihiscout"));
        timeLong = c.getLong(c.getColumnIndex("ihislong"));
    }

    public String getTelno() {
        return telno;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    /** One more call of this number and type, at this time. */
    public synchronized void update(long time) {
        this.time = time;
        count++;
    }

    public synchronized void saveToDb(UctDb db) {
        db.insertHistory(type, telno, time, count, timeLong);
    }
}
