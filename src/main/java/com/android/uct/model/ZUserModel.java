/*
 * Holds one user row with type, status and presence, on top of AOrganizeBase, which supplies
 * telno, name, icon, blink and compareBase. loadFromCursor fills it from a cursor. setOnine
 * updates presence under the object's lock. compareTo orders users for display.
 */
package com.android.uct.model;

import android.database.Cursor;

/** A user of the platform (table uctuser): status, type and whether online or busy. */
public class ZUserModel extends AOrganizeBase implements Comparable<ZUserModel> {
    private int status;
    private int userType;
    private boolean online;
    private boolean busy;

    public ZUserModel() {
    }

    public ZUserModel(String telno) {
        super(telno);
    }

    public void loadFromCursor(Cursor c) {
        telno = c.getString(c.getColumnIndex("usrtel"));
        setName(c.getString(c.getColumnIndex("usrname")));
        setIcon(c.getString(c.getColumnIndex("usricon")));
        userType = c.getInt(c.getColumnIndex("iusrtype"));
        status = c.getInt(c.getColumnIndex("iusrstatus"));
        // Integer columns become booleans, with any non-zero value counting as true. busy has no
        // column here, so it keeps its current value, false on a new object.
        blink = c.getInt(c.getColumnIndex("iusrblink")) != 0;
        online = c.getInt(c.getColumnIndex("iusronline")) != 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /** Returns whether online or busy changed. */
    public synchronized boolean setOnine(boolean online, boolean busy) {
        // Example: online staying true while busy goes from false to true returns true, so a
        // caller can refresh only when something changed.
        boolean changed = this.online != online || this.busy != busy;
        this.online = online;
        this.busy = busy;
        return changed;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isBusy() {
        return busy;
    }

    /** Blinking first, then online users, then by name. */
    @Override
    public int compareTo(ZUserModel other) {
        // Presence decides only when both users have the same blink value and differ in online. In
        // every other case compareBase decides.
        if (blink == other.blink && online != other.online) {
            return online ? -1 : 1;
        }
        return compareBase(other);
    }
}
