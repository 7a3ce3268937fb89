/*
 * Runs one received request on a pool thread through DataHandler.handleRequest and turns failures
 * into replies or a closed connection. A HandleException becomes an error reply with its own code
 * and message, an I/O failure closes the connection, and anything else is logged and answered with
 * code 9999. With keepAlive false, the connection is closed after the request whatever the
 * outcome.
 */
package cn.alvavia.framework.socket.server;

import cn.alvavia.framework.exception.HandleException;

import java.io.IOException;
import java.nio.channels.AsynchronousCloseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PacketDataRunnable implements Runnable {
	private static final Logger logger = LoggerFactory
			.getLogger(PacketDataRunnable.class);

	byte[] requestData;
	private DataHandler dataHandler = null;
	private boolean keepAlive = true;

	public PacketDataRunnable(DataHandler dataHandler, byte[] requestData,
			boolean keepAlive) throws IOException {
		this.dataHandler = dataHandler;
		this.requestData = requestData;
		this.keepAlive = keepAlive;
	}

	/**
	 * keepAlive keeps its field default of true.
	 */
	public PacketDataRunnable(DataHandler dataHandler, byte[] requestData)
			throws IOException {
		this.dataHandler = dataHandler;
		this.requestData = requestData;
	}

	private void handleData() throws HandleException, IOException, Exception {

		this.dataHandler.handleRequest(this.requestData);
	}

	@Override
	public void run() {
		try {
			handleData();
		} catch (HandleException e) {
			this.dataHandler.respondError(e.getCode(), e.getMessage());
		} catch (AsynchronousCloseException e) {
			this.dataHandler.close();
		} catch (IOException e) {
			this.dataHandler.close();
		} catch (Exception e) {
			logger.info("Exception: ", e);
			this.dataHandler.respondError("9999", "未知错误");
		} finally {
			if (!this.keepAlive)
				this.dataHandler.close();
		}
	}
}
