/*
 * Base class for server-side services, giving them a success header and a checked lookup of
 * request parameters. Both header methods add a group "000" whose single row holds "0001"="0000"
 * and "0002"="成功", the shape BusinessCaller accepts as success. getParamRowSet walks packet, group
 * and row set in that order and fails with a distinct code at the first missing level.
 */
package cn.alvavia.framework.business.server;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;
import cn.alvavia.framework.socket.packet.ParamRow;
import cn.alvavia.framework.socket.packet.ParamRowSet;

/**
 * 服务基类
 * 
 */
public class BaseBusiness {

	protected String logHeader = "[服务基类]: ";

	public BaseBusiness() {
		// getClass gives the runtime subclass, so a service class named Foo logs with "[服务Foo]: ";
		// the field initializer value is always replaced here.
		logHeader = "[服务" + this.getClass().getSimpleName() + "]: ";
	}

	/**
	 * 设置输出包头正常
	 * 
	 * @return
	 * @throws Exception
	 * @throws HandleException
	 */
	public PacketSet setHeaderOutput(PacketSet packetSet) throws HandleException, Exception {
		if( packetSet == null ) {
			throw new HandleException("3000", "数据包为null");
		}
		ParamGroup paramGroup = new ParamGroup("000");
		ParamRow paramRow = new ParamRow();
		paramRow.addParam("0001", "0000");
		paramRow.addParam("0002", "成功");
		paramGroup.addParamRow(paramRow);
		// A new group is added on every call, without checking whether the packet already has a
		// "000" group.
		packetSet.addParamGroup(paramGroup);
		return packetSet;
	}

	/**
	 * 获取处理成功输出的数据包
	 * 
	 * @return
	 * @throws Exception
	 * @throws HandleException
	 */
	public PacketSet getHandleSuccPacket() throws HandleException, Exception {
		PacketSet packetSet = new PacketSet();
		ParamGroup paramGroup = new ParamGroup("000");
		ParamRow paramRow = new ParamRow();
		paramRow.addParam("0001", "0000");
		paramRow.addParam("0002", "成功");
		paramGroup.addParamRow(paramRow);
		packetSet.addParamGroup(paramGroup);
		return packetSet;
	}

	/**
	 * 根据组号获取参数行集
	 * 
	 * @param packetSet
	 * @param paramGroupCode
	 * @return
	 * @throws HandleException
	 * @throws Exception
	 */
	public ParamRowSet getParamRowSet(PacketSet packetSet, String paramGroupCode) throws HandleException, Exception {
		if( packetSet == null ) {
			throw new HandleException("200101", "数据包异常");
		}
		ParamGroup requestParamGroup = packetSet.getFirstParamGroup(paramGroupCode);
		if( requestParamGroup == null ) {
			throw new HandleException("200102", "参数组不存在");
		}
		ParamRowSet paramRowSet = requestParamGroup.getParamRowSet();
		if( paramRowSet == null ) {
			throw new HandleException("200103", "参数行集不存在");
		}
		return paramRowSet;
	}
}
