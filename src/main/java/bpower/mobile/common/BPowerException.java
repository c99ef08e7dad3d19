/*
 * Checked exception that carries only a message string, which is passed straight to Exception.
 */
package bpower.mobile.common;

public class BPowerException extends Exception {
	private static final long serialVersionUID = 1761286979067331635L;

	public BPowerException(String strMsg) {
		super(strMsg);
	}
}
