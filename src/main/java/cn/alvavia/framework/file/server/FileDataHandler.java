/*
 * Serves one accepted socket. handleRequest reads the first chunk as a JSON Command, then uploads,
 * downloads or deletes a file under the server folder, or hands other types to FileServiceAdapter.
 * Each built-in branch first sends a JSON Feedback, and the raw body follows only on success: on
 * upload it is read for exactly the announced size, on download it is streamed until end of file.
 * Both senders lock on the socket. FileRunnable calls close after one request, which releases the
 * streams and the socket.
 */
package cn.alvavia.framework.file.server;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.file.protocol.Command;
import cn.alvavia.framework.file.protocol.Feedback;
import cn.alvavia.framework.file.protocol.FileInfo;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDataHandler {
	private static final Logger logger = LoggerFactory.getLogger(FileDataHandler.class);
	private Socket handleSocket 	= null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private String localAddress	="";
	private String clientAddress	="";
	/**
	 * This folder is the root for empty paths and for the containment check; when it is null or
	 * empty, both fall back to "./file".
	 */
	private String fileDir;
	
	public FileDataHandler(Socket socket,String fileDir) throws IOException{
		this(socket);
		this.fileDir=fileDir;
	}
	
	/**
	 * The streams are taken once and reused for the whole connection; the two address strings
	 * appear only in log lines.
	 */
	public FileDataHandler(Socket socket) throws IOException{
		this.handleSocket	= socket;
		this.inputStream	= this.handleSocket.getInputStream();
		this.outputStream= this.handleSocket.getOutputStream();
		this.localAddress=handleSocket.getLocalAddress().getHostAddress()+":"+handleSocket.getLocalPort();
		this.clientAddress=handleSocket.getInetAddress().getHostAddress()+":"+handleSocket.getPort();
	}
	
	public void sendData(String data) throws HandleException,IOException,Exception{
		// Encodes with the platform default charset.
		this.sendData(data.getBytes());
	}
	
	/**send data 
	 * @throws Exception 
	 * */
	public void sendData(byte[] data) throws HandleException,IOException,Exception{
		if(AppVariables.APP_SOCKET_SERVER_LOG){
			logger.info("[File客户端]: ["+localAddress+"->"+clientAddress+"]["+new String(data)+"]");
		}
		// sendFile locks on the same socket, so a feedback message and a file body sent by
		// different threads cannot interleave on the wire.
		synchronized(this.handleSocket){
			outputStream.write(data,0,data.length);
			outputStream.flush();
		}
	}
	
	/**send file data 
	 * @throws Exception 
	 * */
	public void sendFile(String fileName) throws HandleException,IOException,Exception{
		if(AppVariables.APP_SOCKET_SERVER_LOG){
			logger.info("[File客户端]: ["+localAddress+"->"+clientAddress+"]["+fileName+"]");
		}

		File file = new File(fileName);
		byte[] buffer = new byte[1024*10];
		FileInputStream fis = new FileInputStream(file);
		int readSize = 0;
		
		try {
			synchronized(this.handleSocket){
				// Sends 10 KB chunks and flushes each one; read returns -1 at end of file, which
				// ends the loop.
				while ((readSize = fis.read(buffer,0,buffer.length)) > 0) {
					outputStream.write(buffer,0,readSize);
					outputStream.flush();
				}
			}
		} finally {
			fis.close();
		}
	}
	
	/**receive socket byte data 
	 * @throws Exception 
	 * */
	public byte[] recvData() throws HandleException,IOException,Exception{
		// Returns whatever a single read delivers, up to 1024 bytes, so a command must arrive in
		// one read. Null means end of stream or nothing read.
		int count	=1024;
		byte[] buffer	=new byte[count];

		int readCount	=inputStream.read(buffer,0,count);
		if (readCount<=0){
			return null;
		}
		byte[] result	=new byte[readCount];	
		System.arraycopy(buffer,0,result,0,readCount);
		return result;
	}

	/**receive socket file data 
	 * @param size 文件大小
	 * @param saveFilePath 保存文件路径
	 * @param saveFileName 文件名
	 * @throws IOException 
	 * @throws Exception 
	 * */
	public boolean recvFile(long size,String saveFilePath,String saveFileName) throws HandleException,IOException,Exception{
		// Writes exactly size bytes from the socket into saveFilePath/saveFileName. It returns
		// false and deletes the file when the folder can't be made or any error occurs. A size of
		// 0 creates an empty file and returns true.
		int dataUnit = 1024;

		int  		readLen		= dataUnit;			//读数据块长度
		long		bodyReadLen	= 0;				//读数据长度
		long		bodyTotalLen = size;			//整体数据长度
		int 		tmpLen		= 0;

		byte[] 			tmpByteArray	= null;
		FileOutputStream fileOutputStream = null;

		File fileDir = new File(saveFilePath);
		if (!fileDir.isDirectory()) {
			if(!fileDir.mkdirs()){
				logger.info("日志目录不存在");
				return false;
			}
		}
		// For example, "C:\data\" and "a.txt" join to "C:/data//a.txt", which the final replace
		// collapses to "C:/data/a.txt".
		String fullFileName=(saveFilePath.replace("\\", "/")+"/"+saveFileName).replace("//", "/");
		boolean received=true;
		try {
			fileOutputStream	=new FileOutputStream(fullFileName);
			
			// The loop also stops if the application running flag is cleared.
			while (AppVariables.APP_RUNNING_FLAG && bodyReadLen<bodyTotalLen){
				// Requests the smaller of the remaining bytes and 1024; for example, size 2500
				// requests 1024, 1024, then 452, so no bytes past the body are consumed.
				if((readLen=(int)(bodyTotalLen-bodyReadLen))>=dataUnit){
					readLen=dataUnit;
				}
				tmpByteArray	=new byte[readLen];			
				tmpLen	=inputStream.read(tmpByteArray,0,readLen);

				// A read may return fewer bytes than requested, so only tmpLen bytes are written
				// and counted.
				if(tmpLen>0){
					byte[] fileBytes	=new byte[tmpLen];
					System.arraycopy(tmpByteArray,0,fileBytes,0,tmpLen);

					fileOutputStream.write(fileBytes);
					fileOutputStream.flush();
										
					bodyReadLen+=tmpLen;
					if(bodyReadLen>=bodyTotalLen){
						break;
					} 
				}else{
					// End of stream before size is reached raises this error, which the catch
					// below turns into a false result.
					throw new HandleException("0004","网络连接失败，数据接收异常");
				}
			}
		} catch (Exception ex) {
			logger.info("Exception: ",ex);
			received=false;
		}finally{
			if(fileOutputStream!=null) { //关闭文件流
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					logger.info("Exception: ",e);
				}
			}
		}
		// This runs after the stream is closed, so the partial file can be removed.
		if(!received){ //接收失败时删除不完整的文件
			new File(fullFileName).delete();
		}
		return received;
	}

	/**close the connect
	 * */
	public void close(){
		if(this.outputStream!=null){
			try{this.outputStream.close();}catch(Exception ex){logger.info("Exception: ",ex);}
		}
		if(this.inputStream!=null){
			try{this.inputStream.close();}catch(Exception ex){logger.info("Exception: ",ex);}
		}
		if(this.handleSocket!=null){
			try{this.handleSocket.close();}catch(Exception ex){logger.info("Exception: ",ex);}
		}
	}
	
	/*handle the file request from client
	 * @throws Exception 
	 */
	public void handleRequest() throws HandleException,IOException,Exception{
		byte[] commandBytes=this.recvData();
		if(commandBytes==null){
			return;
		}
		// If the parsed command has no FileInfo, the next lines throw, and FileRunnable answers
		// with code 9999.
		Command  command=JsonUtils.parseToObject(new String(commandBytes), Command.class);
		
		String commandType=command.getCommandType();
		
		String fileName=command.getFileInfo().getFileName();
		String filePath=command.getFileInfo().getFilePath();
		long fileSize=command.getFileInfo().getFileSize();
		
		// After this fallback, filePath is never empty, so the joined path below is the one used.
		if(StringUtils.isEmpty(filePath)){
			if(StringUtils.isNotEmpty(fileDir)){
				filePath=fileDir;
			}else{
				filePath="./file";
			}
		}
		
		if(Command.COMMAND_TYPE_UPLOAD.equalsIgnoreCase(commandType)){
			// Upload checks filePath + "/" + fileName against the root before replying. The
			// success feedback tells the client to start sending the body, which recvFile then
			// reads.
			if(!this.isInFileDir(filePath+"/"+fileName)){
				Feedback feedback=new Feedback(Feedback.COMMAND_RESULT_FAIL, "-1");
				this.sendData(JsonUtils.parseToString(feedback).getBytes());
				return;
			}
			Feedback feedback=new Feedback(Feedback.COMMAND_RESULT_SUCC, "0");
			this.sendData(JsonUtils.parseToString(feedback).getBytes());
			this.recvFile(fileSize, filePath, fileName);
		}else if(Command.COMMAND_TYPE_DOWNLOAD.equalsIgnoreCase(commandType)){
			String fullFileName=fileName.replace("//", "/");
			if(StringUtils.isNotEmpty(filePath)){
				// For example, filePath "./file" and fileName "a/b.txt" give "./file/a/b.txt".
				fullFileName=(filePath.replace("\\", "/")+"/"+fileName).replace("//", "/");
			}
			File file=new File(fullFileName);
			// The target must be an existing regular file and resolve inside the root; otherwise
			// only a failure feedback is sent.
			if(!file.isFile() || !this.isInFileDir(fullFileName)){
				Feedback feedback=new Feedback(Feedback.COMMAND_RESULT_FAIL, "-1");
				this.sendData(JsonUtils.parseToString(feedback).getBytes());
				return;
			}
			
			FileInfo fileInfo=new FileInfo();
			// Only the length is sent, so the client knows how many bytes sendFile will write
			// next.
			fileInfo.setFileSize(file.length());

			Feedback feedback=new Feedback(Feedback.COMMAND_RESULT_SUCC, "0");
			feedback.setFileInfo(fileInfo);
			this.sendData(JsonUtils.parseToString(feedback).getBytes());
			this.sendFile(fullFileName);
		}else if(Command.COMMAND_TYPE_DELETE.equalsIgnoreCase(commandType)){
			String fullFileName=fileName.replace("//", "/");
			if(StringUtils.isNotEmpty(filePath)){
				fullFileName=(filePath.replace("\\", "/")+"/"+fileName).replace("//", "/");
			}
			File file=new File(fullFileName);
			if(!file.isFile() || !this.isInFileDir(fullFileName)){
				Feedback feedback=new Feedback(Feedback.COMMAND_RESULT_FAIL, "-1");
				this.sendData(JsonUtils.parseToString(feedback).getBytes());
				return;
			}else{
				// Success is reported only when File.delete returns true.
				Feedback feedback=file.delete()?new Feedback(Feedback.COMMAND_RESULT_SUCC, "0"):new Feedback(Feedback.COMMAND_RESULT_FAIL, "-1");
				this.sendData(JsonUtils.parseToString(feedback).getBytes());
			}
		}else{
			// Types other than the three built-ins are resolved by class name in
			// FileServiceAdapter.
			FileServiceAdapter.invokeService(command,this);
		}
	}
	
	/**whether the file lies inside the server's folder (fileDir, or ./file without one)
	 * */
	private boolean isInFileDir(String fullFileName) throws IOException{
		// Canonical paths resolve "." and ".."; for example, with root /srv/file, "./file/../x"
		// becomes /srv/x and fails. Appending the separator makes a sibling such as /srv/file2 and
		// the root itself fail too.
		String dir=new File(StringUtils.isNotEmpty(fileDir)?fileDir:"./file").getCanonicalPath();
		return new File(fullFileName).getCanonicalPath().startsWith(dir+File.separator);
	}
	
	/**
	 * Sends a failure Feedback carrying only the given code. Send errors are logged, not thrown,
	 * so FileRunnable's catch blocks can call it on a broken connection.
	 */
	public void respondError(String code,String message){
		Feedback feedback=new Feedback(Feedback.COMMAND_RESULT_FAIL,code);
		try {
			this.sendData(JsonUtils.parseToString(feedback).getBytes());
		} catch (Exception e) {
			logger.info("Exception: ",e);
		}

	}
}
