/*
 * Logging callback contract: plain and error messages tagged by source, plus exceptions with a
 * boolean bMsgBox option.
 */
package bpower.mobile.common;

public interface BPowerLogger {
	public int log(String strTag, String strMsg);
	public int logErr(String strTag, String strMsg);
	public void logException(String strTag, Throwable e, boolean bMsgBox);
}
