/*
 * Wraps DataSetObservable so that every kind of change calls notifyChanged. The arguments are
 * ignored, so observers get a bare onChanged and must reload whatever they show.
 */
package com.android.uct.model;

import android.database.DataSetObservable;

/**
 * Tells the observers registered on it (registerObserver) that the data of UctDataModelMgr
 * changed: history, messages, talking list, organisation or message templates.
 */
public class UctDataChangedNotify extends DataSetObservable {

    public void notifyHistoryListChanged(int type) {
        notifyChanged();
    }

    public void notifyMsgListChanged(int type, String telno) {
        notifyChanged();
    }

    public void notifyTalkingChanged() {
        notifyChanged();
    }

    /** 1 loaded, 2 a group changed, 3 a user changed. */
    public void notifyOrgnazieChanged(int what) {
        notifyChanged();
    }

    public void notifyMsgModelChanged() {
        notifyChanged();
    }
}
