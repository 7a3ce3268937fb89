/*
 * Runs the demo end to end in one process. It loads configuration with the database, makes sure
 * table demo_message exists, and starts a socket server on a free port in a daemon thread. It then
 * sends a DEM00010 request carrying the command-line text, or hello, through BusinessCaller, and
 * prints each returned message as id, create time and content.
 */
package cn.alvavia.example;

import cn.alvavia.framework.business.client.BusinessCaller;
import cn.alvavia.framework.config.ConfigHandler;
import cn.alvavia.framework.dao.jdbc.ConnectionPool;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;
import cn.alvavia.framework.socket.packet.ParamRow;
import cn.alvavia.framework.socket.server.SocketServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Statement;

/**
 * 示例：启动业务服务端，以BusinessCaller调用DEM0001保存一条消息，并打印返回的消息
 */
public class Example {

	public static void main(String[] args) throws Exception {
		if (!ConfigHandler.loadConfigWithDB(AppVariables.class)) {
			System.out.println("加载配置失败");
			System.exit(1);
		}
		Connection con = ConnectionPool.getConnection();
		try (Statement statement = con.createStatement()) {
			// The table is created only when absent, so repeated runs keep earlier messages and
			// the reply lists them too.
			statement.execute("create table if not exists demo_message (id int auto_increment primary key, "
					+ "content varchar(255), create_time datetime)");
		} finally {
			ConnectionPool.closeConnection(con);
		}

		int port;
		// Binding port 0 lets the system pick a free port; the socket closes at once so the server
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Thread server = new Thread(() -> new SocketServer(port).start());
		server.setDaemon(true);
		server.start();
		// Waits for the server to listen: at most 50 connection attempts, 100 ms apart, about five
		// seconds in all.
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}

		PacketSet request = new PacketSet("DEM00010");
		ParamGroup group = new ParamGroup("001");
		ParamRow row = new ParamRow();
		row.addParam("0001", args.length > 0 ? String.join(" ", args) : "hello");
		group.addParamRow(row);
		request.addParamGroup(group);

		PacketSet reply = BusinessCaller.callService("127.0.0.1", port, request);
		for (ParamRow stored : reply.getFirstParamGroup("001").getParamRowSet()) {
			System.out.println(stored.getParamValue("0001") + "\t" + stored.getParamValue("0003") + "\t" + stored.getParamValue("0002"));
		}
		ConnectionPool.destroy();
		// The server thread is a daemon, so exiting here also ends it.
		System.exit(0);
	}
}
