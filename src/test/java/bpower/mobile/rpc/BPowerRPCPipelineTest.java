package bpower.mobile.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bpower.mobile.packet.BPowerPacket;

import org.junit.Test;

/**
 * Replies reach the request with their packet id, whatever their order; a canceled request's
 * reply and a push reach no request.
 */
public class BPowerRPCPipelineTest
{
	private final BPowerPacket[] m_aGot = new BPowerPacket[2];

	private BPowerAsyncRPCRequest request(final int nSlot, int nRID)
	{
		BPowerAsyncRPCRequest cReq = new BPowerAsyncRPCRequest();
		cReq.Packet = new BPowerPacket("obj", "func");
		cReq.Packet.setRPCID(nRID);
		cReq.RpcID = nRID;
		cReq.NotifyWhat = new BPowerRPCResultNotify()
		{
			public int onResultArrival(int nRpcID, BPowerPacket cPkt, int nFlags)
			{
				m_aGot[nSlot] = cPkt;
				return 2;
			}
		};
		return cReq;
	}

	private static BPowerPacket reply(int nRID, int nCmd)
	{
		BPowerPacket cPkt = new BPowerPacket("obj", "func");
		cPkt.setRPCID(nRID);
		cPkt.setCommand(nCmd);
		return cPkt;
	}

	@Test
	public void repliesMatchRequestsById()
	{
		BPowerRPCPipeline cPipe = new BPowerRPCPipeline();
		cPipe.addToRequestQueue(request(0, 2573), false);
		cPipe.addToRequestQueue(request(1, 2574), false);
		cPipe.addToWaitQueue(cPipe.getNextRequest(0));
		cPipe.addToWaitQueue(cPipe.getNextRequest(0));
		assertEquals(2, cPipe.getWaitCount());

		BPowerPacket cSecond = reply(2574, BPowerRPC.CMD_CALL_RESULT);
		assertTrue(cPipe.resultArrival(cSecond));
		assertSame(cSecond, m_aGot[1]);
		assertNull(m_aGot[0]);

		assertFalse(cPipe.resultArrival(reply(2573, BPowerRPC.CMD_PUSH)));
		assertTrue(cPipe.cancelRequest(2573));
		assertTrue(cPipe.waitCanceled(2573).Canceled);
		assertFalse(cPipe.resultArrival(reply(2573, BPowerRPC.CMD_CALL_RESULT)));
		assertNull(m_aGot[0]);
		assertEquals(0, cPipe.getWaitCount());
	}
}
