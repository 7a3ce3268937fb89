/*
 * Echo service used by tests. A request without group 001 gets the plain success packet. Otherwise
 * the rows of group 001 are copied into a new group 001 of a reply carrying the output header set
 * by setHeaderOutput.
 */
package cn.alvavia.business.TST;

import cn.alvavia.framework.business.server.BaseBusiness;
import cn.alvavia.framework.business.server.IBusiness;
import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;
import cn.alvavia.framework.socket.packet.ParamRow;

/**
 * Test service: echoes the rows of group 001, or answers with the bare success packet.
 */
public class TST0001 extends BaseBusiness implements IBusiness {
	public PacketSet handleService(PacketSet request) throws HandleException, Exception {
		if (request.getFirstParamGroup("001") == null) {
			return getHandleSuccPacket();
		}
		PacketSet reply = setHeaderOutput(new PacketSet());
		ParamGroup echo = new ParamGroup("001");
		// The same row objects are added, so the reply shares them with the request.
		for (ParamRow row : getParamRowSet(request, "001")) {
			echo.addParamRow(row);
		}
		reply.addParamGroup(echo);
		return reply;
	}
}
