/*
 * Service class lacking handleService; its handle method returns the request unchanged.
 */
package cn.alvavia.business.TST;

import cn.alvavia.framework.socket.packet.PacketSet;

/**
 * Test service without handleService(PacketSet).
 */
public class TST0002 {
	public PacketSet handle(PacketSet request) {
		return request;
	}
}
