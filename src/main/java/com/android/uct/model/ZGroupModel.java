/*
 * Adds members and an online-count display name to the shared user/group base. Rows from the
 * uctgroup table come in through loadFromCursor. Setting the members sorts them, and
 * resortChildren sorts them again when a member's state changes. updateShowName replaces the name
 * returned by getName, which also decides this group's place in a sort.
 */
package com.android.uct.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;

/** A group of the platform (table uctgroup) with its members; the name can show online/all. */
public class ZGroupModel extends AOrganizeBase implements Comparable<ZGroupModel> {
    private ArrayList<ZUserModel> children = new ArrayList<ZUserModel>();
    private int status;
    private String showName;

    public ZGroupModel() {
    }

    public ZGroupModel(String telno) {
        super(telno);
    }

    public void loadFromCursor(Cursor c) {
        // telno is taken as it is, while name and icon go through the setters, which turn null
        // into "".
        telno = c.getString(c.getColumnIndex("grptel"));
        setName(c.getString(c.getColumnIndex("grpname")));
        setIcon(c.getString(c.getColumnIndex("grpicon")));
        blink = c.getInt(c.getColumnIndex("igrpblink")) != 0;
        status = c.getInt(c.getColumnIndex("igrpstatus"));
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // A new name drops the count suffix; updateShowName must run again to show it.
        showName = null;
    }

    @Override
    public String getName() {
        return showName != null ? showName : name;
    }

    public int getStatus() {
        return status;
    }

    public synchronized void setChildren(ArrayList<ZUserModel> children) {
        // Sorts the caller's list in place and keeps it; the caller shares the list from then on.
        Collections.sort(children);
        this.children = children;
    }

    @SuppressWarnings("unchecked")
    public synchronized ArrayList<ZUserModel> getChindren() {
        return (ArrayList<ZUserModel>) children.clone();
    }

    /** Sorts the members again when this user is one of them (its state changed). */
    public synchronized void resortChildren(ZUserModel usr) {
        if (children.contains(usr)) {
            // Sorts a copy and swaps the reference, so a list passed in through setChildren is
            // never reordered later.
            ArrayList<ZUserModel> sorted = new ArrayList<ZUserModel>(children);
            Collections.sort(sorted);
            children = sorted;
        }
    }

    public void updateShowName(int onlineNum, int allNum) {
        // Example: name "Team" with 3 of 10 online gives "Team(3/10)", and groups then sort by
        // this text.
        showName = name + "(" + onlineNum + "/" + allNum + ")";
    }

    @Override
    public int compareTo(ZGroupModel other) {
        return compareBase(other);
    }
}
