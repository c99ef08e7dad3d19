/*
 * Single-method callback that takes two int ids and returns a boolean, named for message box
 * results.
 */
package bpower.mobile.common;

public interface BPowerMsgBoxResult {
	public boolean onMsgBoxResult(int nId, int nMsgBoxId);
}
