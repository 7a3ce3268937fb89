/*
 * One blocking TCP connection to the file server, opened in the constructor and released by close.
 * sendData writes messages unframed, and recvData finds the end of one JSON object by itself;
 * sendFile and recvFile then move raw file bytes on the same streams. FileCaller calls them in
 * that order: send a command, read the feedback, then stream or receive the file. Writes lock on
 * the socket so sends from several threads do not interleave.
 */
package cn.alvavia.framework.file.client;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.global.AppVariables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileClient {
	private static final Logger logger = LoggerFactory.getLogger(FileClient.class);
	private Socket handleSocket = null;	
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	private String serverIp = "0.0.0.0";
	private int serverPort = 0;
	private int socketTimeout = 30000;
	/**
	 * SO_LINGER in seconds: close blocks up to this long while unsent data is delivered.
	 */
	private int lingerTime = 5;
	private int bufferSize = 256*1024;
	private String localAddress = "";
	private String serverAddress = "";
	
	/**
	 * Connects at once; timeout is the read timeout, and zero or less leaves reads waiting without
	 * limit.
	 */
	public FileClient(String ip, int port, int timeout) throws IOException {
		serverIp = ip;
		serverPort = port;
		socketTimeout = timeout;
		init();
	}

	private void init() throws IOException {
		handleSocket = new Socket();
		try {
			handleSocket.setSoLinger(true, lingerTime);
			if (socketTimeout > 0) {
				handleSocket.setSoTimeout(socketTimeout);
			}
			handleSocket.setSendBufferSize(bufferSize);
			handleSocket.setReceiveBufferSize(bufferSize);
			
			// setSoTimeout governs reads only; this connect call has no timeout of its own.
			handleSocket.connect(new InetSocketAddress(serverIp, serverPort));
		} catch (IOException e) {
			// Closes the half-built socket so a failed connect leaves nothing open, then rethrows.
			handleSocket.close();
			throw e;
		}
		inputStream = handleSocket.getInputStream();
		outputStream = handleSocket.getOutputStream();
		
		localAddress = handleSocket.getLocalAddress().getHostAddress() + ":" + handleSocket.getLocalPort();
		serverAddress = serverIp + ":" + serverPort;
	}
	
	public void sendData(String data) throws HandleException, IOException, Exception{		
		sendData(data.getBytes());
	}
	
	/**
	 * Bytes go out with no length or delimiter, so the reader has to find where the message ends.
	 */
	public void sendData(byte[] data) throws HandleException, IOException, Exception{		
		if (AppVariables.APP_SOCKET_CLIENT_LOG) {
			logger.info("[File客户端]: [" + localAddress + "->" + serverAddress + "][" + new String(data) + "]");
		}
		synchronized (handleSocket) {
			outputStream.write(data, 0, data.length);
			outputStream.flush();
		}
	}
	
	public void sendFile(String fileName) throws HandleException, IOException, Exception{
		if (AppVariables.APP_SOCKET_CLIENT_LOG) {
			logger.info("[File客户端]: [" + localAddress + "->" + serverAddress + "][" + fileName + "]");
		}
		
		File file = new File(fileName);		
		// Reads in 10 KiB chunks and flushes each one; the lock is held for the whole file so no
		// other message lands inside it.
		byte[] buffer = new byte[10*1024];
		try (FileInputStream fis = new FileInputStream(file)) {

			int readSize = 0;
			synchronized (handleSocket) {
				while ((readSize = fis.read(buffer, 0, buffer.length)) > 0) {
					outputStream.write(buffer, 0, readSize);
					outputStream.flush();
				}
			}
		}
	}

	/**
	 * Reads one JSON object byte by byte, up to its closing brace, so the file bytes that may
	 * follow stay in the stream. Returns null at end of stream.
	 */
	public byte[] recvData() throws HandleException, IOException, Exception{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// depth counts braces outside strings: {"a":"x}","b":{}} ends only at its last brace,
		// because the brace inside the quoted value is ignored.
		int depth = 0;
		boolean inString = false;
		// escaped marks a backslash inside a string, so an escaped quote does not end it.
		boolean escaped = false;
		int b;
		// In UTF-8, multibyte sequences never contain these ASCII byte values, so non-ASCII text
		// is not mistaken for them.
		while ((b = inputStream.read()) != -1) {
			buffer.write(b);
			if (inString) {
				if (escaped) {
					escaped = false;
				} else if (b == '\\') {
					escaped = true;
				} else if (b == '"') {
					inString = false;
				}
			} else if (b == '"') {
				inString = true;
			} else if (b == '{') {
				depth++;
			} else if (b == '}' && --depth == 0) {
				break;
			}
		}
		// A stream that ends mid-object returns the partial bytes; null means nothing was read.
		return buffer.size() > 0 ? buffer.toByteArray() : null;
	}
	
	public boolean recvFile(long size, String saveFilePath, String saveFileName) throws HandleException, IOException, Exception {		
		int dataUnit = 1024;  // 流处理单位 1K
		int readLen = dataUnit;
		long bodyReadLen = 0;  // 正文数据接收长度
		long bodyTotalLen = size;  // 正文数据总长度
		int tmpLen = 0;
		byte[] tmpByteArray = null;
		FileOutputStream fileOutputStream = null;
		File fileDir = new File(saveFilePath);
		// Creates the save directory when missing; if that fails, false is returned before any
		// file is opened.
		if (!fileDir.isDirectory() && !fileDir.mkdirs()) {
			logger.info("日志目录不存在");
			return false;
		}
		String fullFileName = (saveFilePath.replace("\\", "/") + "/" + saveFileName).replace("//", "/");
		boolean received = true;
		try {			
			// The target is opened and truncated even for size 0, which leaves an empty file and
			// returns true.
			fileOutputStream = new FileOutputStream(fullFileName);
			while(AppVariables.APP_RUNNING_FLAG && bodyReadLen < bodyTotalLen){
				// Asks for at most 1024 bytes, fewer for the last piece: size 2500 reads 1024,
				// 1024, then 452.
				readLen = (int) (bodyTotalLen - bodyReadLen);
				if(readLen >= dataUnit){
					readLen = dataUnit;
				}
				tmpByteArray = new byte[readLen];
				// read may return fewer bytes than asked, so tmpLen is what counts; 0 or end of
				// stream throws, and the catch turns that into false.
				if((tmpLen = inputStream.read(tmpByteArray, 0, readLen)) <= 0) {
					throw new HandleException("0004", "网络连接失败，数据接收异常");  // 0004-网络连接失败
				}
				// Copying into an exact-length array writes only the bytes actually read.
				byte[] fileBytes = new byte[tmpLen];
				System.arraycopy(tmpByteArray, 0, fileBytes, 0, tmpLen);
				fileOutputStream.write(fileBytes);
				fileOutputStream.flush();
				bodyReadLen = bodyReadLen + tmpLen;
				if (bodyReadLen >= bodyTotalLen) break; // 接收完结束循环
			}  // while
		}  catch (Exception e) {
			logger.info("Exception: ", e);
			received = false;
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					logger.info("Exception: ", e);
				}
			}			
		}
		// A failed receive removes the partial file and returns false.
		if (!received) {
			new File(fullFileName).delete();
		}
		return received;
	}
	
	/**
	 * Each resource is closed in its own try, so a failure on one is logged and the rest are still
	 * closed.
	 */
	public void close(){
		if(outputStream!=null){
			try {
				outputStream.close();
			} catch (Exception e) {
				logger.info("Exception: ", e);
			}
		}
		if(inputStream!=null){
			try {
				inputStream.close();
			} catch (Exception e) {
				logger.info("Exception: ", e);
			}
		}			
		if(handleSocket!=null){
			try {
				handleSocket.close();
			} catch (Exception e) {
				logger.info("Exception: ", e);
			}
		}
	}	
}
