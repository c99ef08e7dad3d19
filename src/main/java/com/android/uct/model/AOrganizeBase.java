/*
 * Holds the fields shared by users and groups and a newest-first message list capped at
 * UctDataModelMgr.MAX_MSG_NUM, guarded by the instance lock. getMsgList hands out a copy, so
 * callers can iterate without holding the lock. compareBase gives the shared sort order that
 * subclasses use in compareTo.
 */
package com.android.uct.model;

import java.util.ArrayList;

/** A user or a group of the platform, with its messages and whether it blinks (new message). */
public abstract class AOrganizeBase {
    protected String telno = "";
    protected String name = "";
    protected String icon = "";
    protected boolean blink;
    protected ArrayList<ZShortMsgRecord> msgList = new ArrayList<ZShortMsgRecord>();

    protected AOrganizeBase() {
    }

    protected AOrganizeBase(String telno) {
        this.telno = telno;
        // Until a real name is set, the number is shown as the name.
        this.name = telno;
    }

    public String getTelno() {
        return telno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon == null ? "" : icon;
    }

    public boolean isBlink() {
        return blink;
    }

    /** Returns whether the state changed. */
    public synchronized boolean setBlink(boolean blink) {
        // Callers can use the return value to notify observers only when the state actually
        // changes.
        boolean changed = this.blink != blink;
        this.blink = blink;
        return changed;
    }

    public synchronized void setMsgList(ArrayList<ZShortMsgRecord> list) {
        // Stores the caller's list itself, so later changes the caller makes to it show up here.
        msgList = list;
    }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<ZShortMsgRecord> getMsgList() {
        // A shallow copy: the list can be iterated safely, but the records in it are the same
        // objects.
        return (ArrayList<ZShortMsgRecord>) msgList.clone();
    }

    public synchronized void addMsg(ZShortMsgRecord record) {
        // Newest first. When MAX_MSG_NUM is 100, adding the 101st record drops the last, which is
        // the oldest.
        msgList.add(0, record);
        if (msgList.size() > UctDataModelMgr.MAX_MSG_NUM) {
            msgList.remove(msgList.size() - 1);
        }
    }

    public synchronized void removeMsg(ZShortMsgRecord record) {
        msgList.remove(record);
    }

    public synchronized void clearShortMsgList() {
        // Replaces the list instead of clearing it, so copies handed out earlier keep their
        // contents.
        msgList = new ArrayList<ZShortMsgRecord>();
        blink = false;
    }

    /** Blinking ones first, then by name. */
    protected int compareBase(AOrganizeBase other) {
        if (blink != other.blink) {
            return blink ? -1 : 1;
        }
        // Uses getName, so a subclass that overrides it (ZGroupModel's online count) also changes
        // the order. String.compareTo is case-sensitive.
        return getName().compareTo(other.getName());
    }
}
