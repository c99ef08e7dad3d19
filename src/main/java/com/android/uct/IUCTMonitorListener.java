/*
 * One callback within IUCTCallback, giving the intercepted caller and their name.
 */
package com.android.uct;

/** A call that the platform intercepts (monitoring). */
public interface IUCTMonitorListener {
    int UCT_SCallMtInterceptionInd(int type, String pcCalling, String name);
}
