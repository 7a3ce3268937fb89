package cn.alvavia.business.TST;

import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;
import cn.alvavia.framework.socket.packet.ParamRow;

/**
 * Test service whose reply has no group 000.
 */
public class TST0004 {
	public PacketSet handleService(PacketSet request) {
		PacketSet reply = new PacketSet();
		ParamGroup group = new ParamGroup("001");
		ParamRow row = new ParamRow();
		row.addParam("0001", "no header");
		group.addParamRow(row);
		reply.addParamGroup(group);
		return reply;
	}
}
