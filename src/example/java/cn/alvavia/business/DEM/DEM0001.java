/*
 * Stores the text of parameter 0001 from group 001 as a new DemoMessage stamped with the current
 * time. It then answers with every stored message as rows of group 001, holding 0001 id, 0002
 * content and 0003 create time, all over one pooled connection.
 */
package cn.alvavia.business.DEM;

import cn.alvavia.example.DemoMessage;
import cn.alvavia.example.DemoMessageDAO;
import cn.alvavia.framework.business.server.BaseBusiness;
import cn.alvavia.framework.dao.jdbc.ConnectionPool;
import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;
import cn.alvavia.framework.socket.packet.ParamRow;

import java.sql.Connection;
import java.util.Date;

/**
 * 示例服务(代表调用方自己的业务服务)：保存收到的消息，返回已保存的全部消息
 */
public class DEM0001 extends BaseBusiness {
	public PacketSet handleService(PacketSet request) throws HandleException, Exception {
		DemoMessage message = new DemoMessage();
		message.setContent(getParamRowSet(request, "001").getFirstParam("0001"));
		message.setCreateTime(new Date());

		DemoMessageDAO dao = new DemoMessageDAO();
		Connection con = ConnectionPool.getConnection();
		try {
			dao.addWithoutId(con, message);
			// The insert is committed before the reply is built, so the new row stays stored even
			// if reading the list or building the reply throws afterwards.
			con.commit();
			ParamGroup group = new ParamGroup("001");
			for (DemoMessage stored : dao.findAll(con)) {
				ParamRow row = new ParamRow();
				row.addParam("0001", stored.getId());
				row.addParam("0002", stored.getContent());
				row.addParam("0003", stored.getCreateTime());
				group.addParamRow(row);
			}
			PacketSet reply = getHandleSuccPacket();
			reply.addParamGroup(group);
			return reply;
		} finally {
			// The connection goes back to the pool on every path, including when the insert, the
			// commit or the query throws.
			ConnectionPool.closeConnection(con);
		}
	}
}
