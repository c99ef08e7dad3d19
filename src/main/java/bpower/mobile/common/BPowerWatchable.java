/*
 * BPWatchDog drives these methods: on add it takes the identifier's configured limit or
 * getDefaultMaxIdle, passes it to setMaxIdle, then calls onWatchDogAddObject. Each minute check
 * receives that same limit.
 */
package bpower.mobile.common;

/**
 * An object that a BPowerWatchDog checks once a minute. watchDogMinuteCheck returns non-zero when
 * the object found itself stuck (idle for nMaxIdle checks) and reset itself.
 * onWatchDogAddObject is called when the object is added, so that it can add its parts.
 */
public interface BPowerWatchable
{
	String watchIdentifier();

	int watchDogMinuteCheck(int nMaxIdle);

	int onWatchDogAddObject(BPowerWatchDog iDog);

	int getDefaultMaxIdle(int nDefault);

	void setMaxIdle(int nMaxIdle);
}
