/*
 * A plain holder of public fields with no behaviour of its own; one instance describes a single
 * call and carries back that call's outcome.
 */
package bpower.mobile.kernel;

import bpower.mobile.rpc.BPowerRPCResultNotify;

/**
 * How BPowerKernel makes a remote call: asynchronously to onResult when it is set, else through
 * Executor. Urgent puts the request at the head of the queue. RpcID, ErrorCode and ErrorMessage
 * are the outcome.
 */
public class BPowerKernelCallParam
{
	public int ID;
	public boolean Urgent;
	public BPowerRPCResultNotify onResult;
	public BPowerRPCExecutor Executor;
	public int RpcID;
	public int ErrorCode;
	public String ErrorMessage;
}
