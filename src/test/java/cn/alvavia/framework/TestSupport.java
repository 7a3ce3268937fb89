package cn.alvavia.framework;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Free ports, daemon threads and a bounded wait for a server to listen on 127.0.0.1.
 */
public class TestSupport {

	public static int freePort() throws IOException {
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
}
