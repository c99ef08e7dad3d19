/*
 * Runnable extended with run-state, quit, pause and resume hooks, which BPowerThread drives.
 */
package bpower.mobile.common;

public interface BPowerRunnable extends Runnable
{
	int getRunState();
	void notifyQuit();
	boolean pause(int nPauseReason);
	void resume();
}
