/*
 * Registration points for a watchdog: watched objects, idle identities with a number of seconds,
 * and a wait time.
 */
package bpower.mobile.common;

public interface BPowerWatchDog
{

    int addObject(BPowerWatchable cObject);

    int addIdleIdent(String sIdent, int nSecond);

    void setWaitSecond(int nSecond);
}
