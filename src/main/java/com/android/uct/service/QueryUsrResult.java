/*
 * Wraps a caller's list so the engine can append found users one at a time. Each add builds a
 * USER_INFO from its five values in the same order.
 */
package com.android.uct.service;

import com.android.uct.USER_INFO;

import java.util.List;

/** The list that the engine fills with the users it finds (UctSvcApi.UCTQueryUList). */
public class QueryUsrResult {
    private final List<USER_INFO> list;

    public QueryUsrResult(List<USER_INFO> list) {
        this.list = list;
    }

    public void add(String uid, String name, String icon, int state, int type) {
        list.add(new USER_INFO(uid, name, icon, state, type));
    }
}
