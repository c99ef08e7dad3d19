/*
 * Keeps a bounded string-to-string map in insertion order. When the map is full, putName evicts
 * the oldest fifth of its entries before adding the new one. Every method locks on the map itself,
 * so calls from different threads do not interleave.
 */
package com.android.uct.service;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class UctNameKeyTmpMap {
    /**
     * Capacity at which putName starts evicting entries.
     */
    private int totalSize = 10;

    private LinkedHashMap<String, String> tmpMap = null;


    public UctNameKeyTmpMap(int total_size) {
        tmpMap = new LinkedHashMap<String, String>();
        totalSize = total_size;
    }


    public boolean containsKey(String key) {
        synchronized (tmpMap) {
            return tmpMap.containsKey(key);
        }

    }


    public String getName(String key) {
        synchronized (tmpMap) {
            return tmpMap.get(key);
        }
    }


    public void remove(String key) {
        synchronized (tmpMap) {
            tmpMap.remove(key);
        }
    }


    public void clear() {
        synchronized (tmpMap) {
            tmpMap.clear();
        }
    }

    public void putName(String key, String value) {
        synchronized (tmpMap) {
            // Example: with totalSize 10 and 10 entries, the 2 oldest entries are removed and the
            // new one is added, leaving 10. When totalSize is below 5, totalSize / 5 is 0, so
            // exactly one entry is removed.
            if (tmpMap.size() >= totalSize) {
                Set<String> set = tmpMap.keySet();
                int tmpcnt = 0;
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                    tmpcnt++;
                    if (tmpcnt >= totalSize / 5) {// 删除最早加入的五分之一数据
                        break;
                    }
                }
            }
            // Re-putting an existing key keeps its original position in the eviction order.
            tmpMap.put(key, value);
        }
    }


    public void replaceName(String key, String value) {
        synchronized (tmpMap) {
            // Updates only keys already present and never adds a new entry.
            if (tmpMap.containsKey(key)) {
                tmpMap.put(key, value);
            }

        }
    }
}
