/*
 * Starts the NIO server: it creates the worker pool and the activity map, then starts NioReactor
 * on its own thread and starts the idle-connection thread.
 */
package cn.alvavia.framework.socket.nserver;

import cn.alvavia.framework.global.AppVariables;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NioSocketServer {

    private static final Logger logger = LoggerFactory.getLogger(NioSocketServer.class);
	private int poolCount = 20;
    private int serverPort = 8333;
    private int idleTimeout = 3 * 60 * 1000;

    /**
     * Keeps the default idle timeout of three minutes and 20 worker threads.
     */
    public NioSocketServer(int port){
        serverPort = port;
    }//end NioSocketServer();

    public NioSocketServer(int port, int timeout){
        serverPort = port;
        idleTimeout = timeout;
    }//end NioSocketServer();

    public NioSocketServer(int port, int timeout, int poolCount){
        serverPort = port;
        idleTimeout = timeout;
        this.poolCount = poolCount;
    }//end NioSocketServer();


    /**
     * Sets the global server logging switch before starting.
     */
    public void start(boolean logFlag){
        AppVariables.APP_SOCKET_SERVER_LOG = logFlag;
        start();
    }

    public void start(){
        // Shared state is assigned before any thread starts, because the handlers and the idle
        // thread read these statics. Each call replaces them with new objects.
        NioServerVariables.EXECUTOR_SERVICE = Executors.newFixedThreadPool(poolCount);
        NioServerVariables.SOCKET_CHANNEL_MAP = new ConcurrentHashMap<>();

        try {
            logger.info("[Socket服务端管理]: 服务端启动，端口:" + serverPort);
            new Thread(new NioReactor(serverPort)).start();
            new NioSocketIdleThread(idleTimeout).start();
        } catch (IOException e) {
            logger.info("Execption: ", e);
        }
    }//end start();

}
