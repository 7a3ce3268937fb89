package cn.alvavia.business.TST;

import cn.alvavia.framework.TestSupport;
import cn.alvavia.framework.socket.packet.PacketSet;

/**
 * Test service whose reply has no group 000.
 */
public class TST0004 {
	public PacketSet handleService(PacketSet request) {
		// Returns a fresh request of the same type in place of a reply.
		return TestSupport.request(request.getRequestType());
	}
}
