/*
 * Owns one connection for its whole life on a connect-pool thread. Each pass builds a fresh
 * DataHandler on the same socket, blocks in recv for the next request and queues its handling on
 * the shared data executor, so the next read can start while earlier requests are still being
 * answered. The loop ends on an I/O failure or other error, or when APP_RUNNING_FLAG clears, and
 * the socket is then closed.
 */
package cn.alvavia.framework.socket.server;

import cn.alvavia.framework.global.AppVariables;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SocketRunnable implements Runnable {
	private static final Logger logger = LoggerFactory
			.getLogger(SocketRunnable.class);

	private ExecutorService executorService = null;

	private Socket handleSocket = null;

	private boolean keepAlive = true;

	public SocketRunnable(Socket socket, ExecutorService executorService,
			boolean keepAlive) throws IOException {
		this.handleSocket = socket;
		this.keepAlive = keepAlive;
		this.executorService = executorService;
	}

	public SocketRunnable(Socket socket, ExecutorService executorService)
			throws IOException {
		this.handleSocket = socket;
		this.executorService = executorService;
	}

	@Override
	public void run() {
		while (AppVariables.APP_RUNNING_FLAG) {
			DataHandler dataHandler = null;
			try {
				dataHandler = new DataHandler(this.handleSocket);
				// Blocking read stays outside the lock shared by all connections
				byte[] requestData = dataHandler.recv();
				synchronized (this.executorService) {
					executorService.execute(new PacketDataRunnable(dataHandler,
							requestData, this.keepAlive));
				}
			} catch (SocketTimeoutException e) {
				if (dataHandler != null) {
					try {
						dataHandler.close();
					} catch (Exception e2) {
						logger.info("Exception: ", e2);
					}
				}
				logger.info("空闲超时断开连接");
				continue;
			} catch (IOException e) {
				if (dataHandler != null) {
					try {
						dataHandler.close();
					} catch (Exception e2) {
						logger.info("Exception: ", e2);
					}
				}
				break;
			} catch (Exception e) {
				logger.info("Exception: ", e);
				break;
			}
		}
		try {
			this.handleSocket.close();
		} catch (IOException e) {
			logger.info("Exception: ", e);
		}
	}
}
