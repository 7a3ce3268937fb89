/*
 * Sends a PacketSet to a remote service over a socket and returns the reply only when it reports
 * success. The packet is encoded to bytes, sent through SocketClient.call, and the reply is parsed
 * back. The reply's first group "000" must carry result code "0000" in param "0001"; otherwise a
 * HandleException with the returned code and the message from "0002" is thrown. The ip/port
 * overloads open one SocketClient per call and close it afterwards, while the SocketClient
 * overload leaves closing to its caller.
 */
package cn.alvavia.framework.business.client;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.socket.client.SocketClient;
import cn.alvavia.framework.socket.packet.PacketParser;
import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;
import cn.alvavia.framework.utils.StringUtils;

/**
 * 服务调用
 */
public class BusinessCaller {

	/**
	 * 调用服务
	 * 
	 * @param ip
	 * @param port
	 * @param packetSet
	 * @return 返回数据包
	 * @throws 如果返回数据包不符合规约则直接抛出异常(包含异常码和异常信息)
	 */
	public static PacketSet callService(String ip, int port, PacketSet packetSet) throws HandleException, Exception {
		return callService(ip, port, AppVariables.APP_SOCKET_TIMEOUT, packetSet);
	}

	public static PacketSet callService(String ip, int port, int soTimeout, PacketSet packetSet) throws HandleException, Exception {
		// An empty ip or a null packet fails with "4001" before any socket is opened.
		if( !StringUtils.isEmpty(ip) && packetSet != null ) {
			SocketClient socketClient = null;
			try {
				socketClient = new SocketClient(ip, port, soTimeout);
				return callService(socketClient, packetSet);
			} finally {
				if( socketClient != null ) {
					socketClient.close();
				}
			}
		} else {
			throw new HandleException("4001", "数据异常");
		}
	}

	public static PacketSet callService(SocketClient socketClient, PacketSet packetSet) throws HandleException, Exception {
		if( socketClient == null || packetSet == null ) {
			throw new HandleException("4001", "数据异常");
		}
		PacketSet respondPacketSet = PacketParser.parseToPacketSet(socketClient.call(PacketParser.parseToSocketData(packetSet)));
		/**
		 * 判断业务处理结果，如果没有000组，或者返回结果不是成功，则抛出异常
		 */
		ParamGroup paramGroup = null;
		if( (paramGroup = respondPacketSet.getFirstParamGroup("000")) == null ) {
			throw new HandleException("4002", "返回数据包错误");
		}
		String resultCode = paramGroup.getFirstParam("0001");
		String resultMessage = paramGroup.getFirstParam("0002");
		if( !"0000".equals(resultCode) ) {
			throw new HandleException(resultCode, resultMessage);
		}
		return respondPacketSet;
	}
}
