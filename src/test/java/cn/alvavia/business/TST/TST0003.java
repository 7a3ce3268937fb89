package cn.alvavia.business.TST;

import cn.alvavia.framework.business.server.BaseBusiness;
import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.socket.packet.PacketSet;

/**
 * Test service that fails: its own HandleException when the request has group 001, else another
 * exception.
 */
public class TST0003 extends BaseBusiness {
	public PacketSet handleService(PacketSet request) throws HandleException, Exception {
		// Group 001 selects the service's own HandleException with code 123456; any other request
		// throws a plain runtime exception.
		if (request.getFirstParamGroup("001") != null) {
			throw new HandleException("123456", "own failure");
		}
		throw new IllegalStateException("unexpected");
	}
}
