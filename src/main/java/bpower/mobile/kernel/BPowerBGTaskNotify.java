/*
 * Callback interface that BPowerBGTaskOp calls after a task's new state has already been saved.
 */
package bpower.mobile.kernel;

/**
 * Hears the state changes of background tasks (see BPowerBGTask.STATE_*). Called on the
 * communication thread.
 */
public interface BPowerBGTaskNotify
{
	void onTaskStateChanged(BPowerBGTask cTask, int nOldState);
}
