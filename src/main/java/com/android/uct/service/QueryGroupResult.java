/*
 * Wraps a caller's list so the engine can append groups to it one at a time. The caller then reads
 * that same list.
 */
package com.android.uct.service;

import com.android.uct.GRP_INFO;

import java.util.List;

/** The list that the engine fills with the groups it finds (UctSvcApi.UCTQueryGList). */
public class QueryGroupResult {
    private final List<GRP_INFO> list;

    public QueryGroupResult(List<GRP_INFO> list) {
        this.list = list;
    }

    public void add(String grpId, String grpName) {
        list.add(new GRP_INFO(grpId, grpName));
    }
}
