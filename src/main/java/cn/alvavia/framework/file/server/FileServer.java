/*
 * Accept loop of the TCP file server. init opens the listening socket with an accept timeout and a
 * fixed thread pool. start then wraps each accepted connection in a FileDataHandler rooted at
 * fileDir and runs it on the pool as a FileRunnable. The accept timeout lets the loop recheck
 * AppVariables.APP_RUNNING_FLAG, so clearing the flag stops the server; a non-timeout IOException
 * from the loop also stops it. On exit the listener closes and the pool shuts down, letting
 * submitted requests finish.
 */
package cn.alvavia.framework.file.server;

import cn.alvavia.framework.global.AppVariables;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileServer {
	private static final Logger logger = LoggerFactory.getLogger(FileServer.class);
	private ServerSocket serverSocket=null;
	private ExecutorService dataExecutorService=null;

	/**
	 * The default pool size is cores times poolUnit, for example 4 cores give 12 threads; the
	 * three-argument constructor sets the size directly.
	 */
	private final int poolUnit=3;
	private int dataPoolCount=20;
	private int serverPort=8333;
	/**
	 * socketTimeout bounds each accept call. idleTimeout, in milliseconds, becomes the read
	 * timeout of every accepted connection, and the timeout constructors override only
	 * idleTimeout.
	 */
	private int socketTimeout=30*1000;
	private int idleTimeout=180*1000;
	
	public FileServer(int port){
		this.serverPort=port;
		this.dataPoolCount=Runtime.getRuntime().availableProcessors()*poolUnit;
	}
	
	public FileServer(int port,int timeout){
		this.serverPort=port;
		this.idleTimeout=timeout;
		this.dataPoolCount=Runtime.getRuntime().availableProcessors()*poolUnit;
	}
	
	public FileServer(int port,int timeout,int dataCount){
		this.serverPort=port;
		this.idleTimeout=timeout;
		this.dataPoolCount=dataCount;
	}
	
	private boolean init(){
		try{
			serverSocket=new ServerSocket(serverPort);
			serverSocket.setSoTimeout(socketTimeout);
		}catch(IOException ex){
			logger.info("Execption: ", ex);
			return false;
		}
		dataExecutorService=Executors.newFixedThreadPool(dataPoolCount);
		return true;
	}
	
	public void start(String fileDir){
		logger.info("[Socket服务端管理]: 服务端启动，端口:"+serverPort);
		if(!this.init()){
			logger.info("[Socket服务端管理]: 初始化失败, 程序退出");
			return;
		}
		
		Socket socket = null;
		FileDataHandler fileDataHandler=null;
		
		while(AppVariables.APP_RUNNING_FLAG){
			try{
				socket	=serverSocket.accept();
				// A read that stalls longer than this throws SocketTimeoutException inside the
				// handler.
				socket.setSoTimeout(idleTimeout);
				
				fileDataHandler=new FileDataHandler(socket,fileDir);
				dataExecutorService.execute(new FileRunnable(fileDataHandler));
			}catch(SocketTimeoutException ex){
				logger.info("[Socket服务端管理]: 无连接");
			}catch(IOException ex){
				logger.info("IO异常, 程序退出: ", ex);
				break;
			}catch(Exception ex){
				logger.info("Execption: ", ex);
			}
		}
		try{
			serverSocket.close();
		}catch(IOException ex){
			logger.info("Execption: ", ex);
		}
		dataExecutorService.shutdown();
		logger.info("[Socket服务端管理]: 服务端停止，端口:"+serverPort);
	}
	
	public void start(String fileDir,boolean logFlag){
		// This flag is a global, so it switches logging for every handler in the process.
		AppVariables.APP_SOCKET_SERVER_LOG=logFlag;
		this.start(fileDir);
	}
}
