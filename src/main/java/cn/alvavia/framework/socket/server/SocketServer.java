/*
 * Listens on one port and feeds accepted connections to two fixed thread pools: each connection
 * gets a SocketRunnable on the connect pool, which reads its requests and submits their handling
 * to the data pool. accept times out every socketTimeout milliseconds so the loop can recheck
 * APP_RUNNING_FLAG. When the flag clears or accept fails with an I/O error, the listening socket
 * is closed and both pools are shut down.
 */
package cn.alvavia.framework.socket.server;

import cn.alvavia.framework.global.AppVariables;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketServer {
	private static final Logger logger = LoggerFactory
			.getLogger(SocketServer.class);
	private ServerSocket serverSocket = null;
	private ExecutorService connectExecutorService = null;
	private ExecutorService dataExecutorService = null;

	/**
	 * Threads per available processor when pool sizes are not given; for example, 4 processors
	 * give 12 threads in each pool.
	 */
	private final int poolUnit = 3;

	/**
	 * A connection holds a connect-pool thread until it ends, so this bounds how many connections
	 * are served at once; newFixedThreadPool queues the rest in an unbounded queue.
	 */
	private int connectPoolCount = 20;
	private int dataPoolCount = 20;

	private int serverPort = 8333;
	/**
	 * Accept timeout in milliseconds; idleTimeout is the per-connection read timeout, after which
	 * recv throws SocketTimeoutException and the connection is dropped.
	 */
	private int socketTimeout = 30000;
	private int idleTimeout = 180000;

	public SocketServer(int port) {
		this.serverPort = port;
		this.connectPoolCount = Runtime.getRuntime().availableProcessors() * poolUnit;
		this.dataPoolCount = Runtime.getRuntime().availableProcessors() * poolUnit;
	}

	public SocketServer(int port, int timeout) {
		this.serverPort = port;
		this.idleTimeout = timeout;
		this.connectPoolCount = Runtime.getRuntime().availableProcessors() * poolUnit;
		this.dataPoolCount = Runtime.getRuntime().availableProcessors() * poolUnit;
	}

	public SocketServer(int port, int timeout, int connectCount, int dataCount) {
		this.serverPort = port;
		this.idleTimeout = timeout;
		this.connectPoolCount = connectCount;
		this.dataPoolCount = dataCount;
	}

	/**
	 * The pools are created only after the port is bound, so a bind failure leaves nothing to shut
	 * down.
	 */
	private boolean init() {
		try {
			this.serverSocket = new ServerSocket(this.serverPort);
			this.serverSocket.setSoTimeout(this.socketTimeout);
		} catch (IOException e) {
			logger.info("Execption: ", e);
			return false;
		}
		this.connectExecutorService = Executors
				.newFixedThreadPool(this.connectPoolCount);
		this.dataExecutorService = Executors
				.newFixedThreadPool(this.dataPoolCount);

		return true;
	}

	public void start() {
		logger.info("[Socket服务端管理]: 服务端启动，端口:" + this.serverPort);

		if (!init()) {
			logger.info("[Socket服务端管理]: 初始化失败, 程序退出");
			return;
		}

		while (AppVariables.APP_RUNNING_FLAG) {
			try {
				Socket socket = this.serverSocket.accept();
				socket.setSoTimeout(this.idleTimeout);
				this.connectExecutorService.execute(new SocketRunnable(socket,
						this.dataExecutorService, true));
			} catch (SocketTimeoutException e) {
				logger.info("[Socket服务端管理]: 无连接");
			} catch (IOException e) {
				logger.info("IO异常, 程序退出: ", e);
				break;
			} catch (Exception e) {
				logger.info("Execption: ", e);
			}
		}

		try {
			this.serverSocket.close();
		} catch (IOException e) {
			logger.info("Execption: ", e);
		}
		// shutdown refuses new tasks but does not interrupt running ones, including connection
		// loops still blocked in recv.
		this.connectExecutorService.shutdown();
		this.dataExecutorService.shutdown();
		logger.info("[Socket服务端管理]: 服务端停止，端口:" + this.serverPort);
	}

	/**
	 * Sets the global log flag read by every DataHandler, then starts; start blocks the calling
	 * thread until the server stops.
	 */
	public void start(boolean logFlag) {
		AppVariables.APP_SOCKET_SERVER_LOG = logFlag;
		start();
	}
}
