/*
 * Starts a NioSocketServer on a free port and sends requests through BusinessCaller to check
 * service replies and error codes over one reused SocketClient. It also checks that an idle raw
 * socket is closed by the server while a connection kept in use stays open. The global running
 * flag is cleared only after every test here has run.
 */
package cn.alvavia.framework.socket.nserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.alvavia.framework.TestSupport;
import cn.alvavia.framework.business.client.BusinessCaller;
import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.socket.client.SocketClient;
import cn.alvavia.framework.socket.packet.PacketSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NIO business server and its idle rule.
 */
public class NioSocketServerTest {

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = TestSupport.freePort();
		new NioSocketServer(port, 2000).start();
		TestSupport.waitForPort(port);
	}

	@AfterClass
	public static void stopServer() {
		AppVariables.APP_RUNNING_FLAG = false;
	}

	/**
	 * Returns the code of the HandleException the call throws and fails if the call succeeds; the
	 * final return only satisfies the compiler.
	 */
	private static String failureCode(SocketClient client, PacketSet packetSet) throws Exception {
		try {
			BusinessCaller.callService(client, packetSet);
		} catch (HandleException e) {
			return e.getCode();
		}
		fail("the call succeeded");
		return null;
	}

	@Test
	public void servicesAndErrorsAnswerOverTheSelector() throws Exception {
		PacketSet reply = BusinessCaller.callService("127.0.0.1", port, 5000, TestSupport.request("TST0001A"));
		assertEquals("hello", reply.getFirstParamGroup("001").getFirstParam("0001"));

		SocketClient client = new SocketClient("127.0.0.1", port, 5000);
		try {
			// Both failures use the same client, and the successful call after them shows the
			// connection survives errors.
			assertEquals("0031", failureCode(client, TestSupport.request("TST9999A")));
			assertEquals("123456", failureCode(client, TestSupport.request("TST0003A")));
			reply = BusinessCaller.callService(client, TestSupport.request("TST0001A"));
			assertEquals("0000", reply.getFirstParamGroup("000").getFirstParam("0001"));
		} finally {
			client.close();
		}
	}

	@Test
	public void idleConnectionsCloseWhileUsedOnesStayOpen() throws Exception {
		Socket idle = new Socket("127.0.0.1", port);
		// The 1 s timeout turns each read into a short probe that does not block the loop.
		idle.setSoTimeout(1000);
		InputStream idleInput = idle.getInputStream();
		SocketClient used = new SocketClient("127.0.0.1", port, 5000);
		try {
			// Each pass of the loop, for up to 45 s, uses the busy connection and then probes the
			// idle one. A -1 or an IOException means closed, and a timeout means still open.
			long deadline = System.currentTimeMillis() + 45000;
			boolean closed = false;
			while (!closed && System.currentTimeMillis() < deadline) {
				BusinessCaller.callService(used, TestSupport.request("TST0001A"));
				try {
					closed = idleInput.read() < 0;
				} catch (SocketTimeoutException e) {
					// still open
				} catch (IOException e) {
					closed = true;
				}
			}
			assertTrue("the idle connection was not closed", closed);
			// The busy connection must still work after the idle one was closed.
			BusinessCaller.callService(used, TestSupport.request("TST0001A"));
		} finally {
			idle.close();
			used.close();
		}
	}
}
