/*
 * Runs one connection's single request on a pool thread. It turns each kind of exception into an
 * error Feedback and always closes the connection.
 */
package cn.alvavia.framework.file.server;

import cn.alvavia.framework.exception.HandleException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileRunnable implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(FileRunnable.class);
	private FileDataHandler fileDataHandler;
	
	public FileRunnable(FileDataHandler fileDataHandler) throws IOException{
		this.fileDataHandler=fileDataHandler;
	}
	
	public void run()
	{
		try {
			this.fileDataHandler.handleRequest();
		} catch (HandleException ex) {
			// A HandleException keeps its own code, an IOException becomes "0030", and anything
			// else is logged and becomes "9999".
			this.fileDataHandler.respondError(ex.getCode(), ex.getMessage());
		} catch (IOException ex) {
			this.fileDataHandler.respondError("0030","网络异常");
		} catch (Exception ex) {
			logger.info("Exception: ", ex);
			this.fileDataHandler.respondError("9999","未知错误");
		} finally{
			// The connection closes after one request, whether it succeeded or failed.
			this.fileDataHandler.close();
		}
	}
}
