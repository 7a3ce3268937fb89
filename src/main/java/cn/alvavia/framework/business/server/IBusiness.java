package cn.alvavia.framework.business.server;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.socket.packet.PacketSet;

/**
 * 服务处理接口
 * 
 */
public interface IBusiness {
	/**
	 * 服务处理函数
	 * 
	 * @param requestPacketSet 请求数据包
	 * @return 返回数据包
	 * @throws HandleException 业务异常
	 * @throws Exception 其它可预测异常
	 */
	public PacketSet handleService(PacketSet requestPacketSet) throws HandleException, Exception;
}
