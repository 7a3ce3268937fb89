package cn.alvavia.framework;

import cn.alvavia.framework.socket.packet.PacketSet;
import cn.alvavia.framework.socket.packet.ParamGroup;
import cn.alvavia.framework.socket.packet.ParamRow;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Free ports, daemon threads, a bounded wait for a server to listen on 127.0.0.1, and requests.
 */
public class TestSupport {

	public static int freePort() throws IOException {
		// Port 0 makes the system choose a port; the socket closes on return, leaving the port for
		// the server under test.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static void startDaemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	public static void waitForPort(int port) throws InterruptedException {
		// Retries every 100 ms for about ten seconds, then fails with AssertionError.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("nothing listens on port " + port);
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * A request of the given type with group 001 holding 0001=hello.
	 */
	public static PacketSet request(String requestType) {
		PacketSet packetSet = new PacketSet(requestType);
		ParamGroup group = new ParamGroup("001");
		ParamRow row = new ParamRow();
		row.addParam("0001", "hello");
		group.addParamRow(row);
		packetSet.addParamGroup(group);
		return packetSet;
	}
}
