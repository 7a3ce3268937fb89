/*
 * Static client calls that upload, download or delete one file on a remote file server, each over
 * a fresh FileClient connection. Public overloads either fill in defaults ("UPLOAD", "DOWNLOAD" or
 * "DELETE" with null extend info) or unpack a Command, returning false when it or its FileInfo is
 * null; all of them end in the private _upload, _download or _delete. Each private call sends one
 * JSON Command, reads one JSON Feedback and treats a result of -1 as refusal; transfers then
 * stream the file bytes on the same connection. Errors after the input checks are logged and
 * returned as false, and the connection is closed on every path.
 */
package cn.alvavia.framework.file.client;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.file.protocol.Command;
import cn.alvavia.framework.file.protocol.Feedback;
import cn.alvavia.framework.file.protocol.FileInfo;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.utils.JsonUtils;
import cn.alvavia.framework.utils.StringUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCaller {
	private static final Logger logger = LoggerFactory.getLogger(FileCaller.class);
	
    public static boolean upload(String ip, int port, String fullFileName) throws HandleException, Exception {
    	return _upload(ip, port, fullFileName, "UPLOAD", null);
    }
    
    public static boolean upload(String ip, int port, String filePath, String fileName) throws HandleException, Exception {
    	return _upload(ip, port, filePath, fileName, "UPLOAD", null);
    }
    
    public static boolean uploadEx(String ip, int port, Command command) throws HandleException, Exception {
    	if (command == null) return false;
    	FileInfo fileInfo = command.getFileInfo();
    	if (fileInfo == null) return false;   
    	String commandType = command.getCommandType();
    	String extendInfo = command.getExtendInfo();
    	// The FileInfo path and name are joined locally to find the file to send; only the name
    	// travels to the server.
    	return _upload(ip, port, fileInfo.getFilePath(), fileInfo.getFileName(), commandType, extendInfo);
    }
    
    public static boolean uploadEx(String ip, int port, String filePath, String fileName, String commandType, String extendInfo) throws HandleException, Exception {
    	return _upload(ip, port, filePath, fileName, commandType, extendInfo);
    }
    
    public static boolean uploadEx(String ip, int port, String fullFileName, String commandType, String extendInfo) throws HandleException, Exception {
    	return _upload(ip, port, fullFileName, commandType, extendInfo);
    }
    
    public static boolean download(String ip, int port, String fullFileName) throws HandleException, Exception {
    	return _download(ip, port, fullFileName, "DOWNLOAD", null);
    }
    
    public static boolean downloadEx(String ip, int port, String fullFileName, String commandType, String extendInfo) throws HandleException, Exception {
    	return _download(ip, port, fullFileName, commandType, extendInfo);
    }
    
   public static boolean downloadEx(String ip, int port, Command command) throws HandleException, Exception {
    	if (command == null) return false;
    	FileInfo fileInfo = command.getFileInfo();
    	if (fileInfo == null) return false;
    	String commandType = command.getCommandType();
    	String extendInfo = command.getExtendInfo();
    	return _download(ip, port, fileInfo.getFileName(), commandType, extendInfo);
    }
   
    /**
     * Unlike the single-name form, the name is sent to the server as given, and only its last
     * segment names the local file under savePath.
     */
    public static boolean download(String ip, int port, String fullFileName, String savePath) throws HandleException, Exception {
    	return _download(ip, port, fullFileName, savePath, "DOWNLOAD", null);
    }
    
    public static boolean downloadEx(String ip, int port, String fullFileName, String savePath, String commandType, String extendInfo) throws HandleException, Exception {
    	return _download(ip, port, fullFileName, savePath, commandType, extendInfo);
    }
    
   public static boolean downloadEx(String ip, int port, Command command, String savePath) throws HandleException, Exception {
    	if (command == null) return false;
    	FileInfo fileInfo = command.getFileInfo();
    	if (fileInfo == null) return false;
    	String commandType = command.getCommandType();
    	String extendInfo = command.getExtendInfo();
    	// The FileInfo name goes to the server unchanged; the local file takes its last segment
    	// and is written under savePath.
    	return _download(ip, port, fileInfo.getFileName(), savePath, commandType, extendInfo);
    }
    
    public static boolean delete(String ip, int port, String fullFileName) throws HandleException, Exception {
    	return _delete(ip, port, fullFileName, "DELETE", null);
    }
    
    public static boolean deleteEx(String ip, int port, String fullFileName, String commandType, String extendInfo) throws HandleException, Exception {
    	return _delete(ip, port, fullFileName, commandType, extendInfo);
    }
    
    public static boolean deleteEx(String ip, int port, Command command) throws HandleException, Exception {
    	if (command == null) return false;
    	FileInfo fileInfo = command.getFileInfo();
    	if (fileInfo == null) return false;
    	String commandType = command.getCommandType();
    	String extendInfo = command.getExtendInfo();
    	return _delete(ip, port, fileInfo.getFileName(), commandType, extendInfo);
    }
    
    private static boolean _upload(String ip, int port, String fullFileName, String commandType, String extendInfo) throws HandleException, Exception {
    	// An index found in the normalized copy also fits the original, because each backslash
    	// becomes exactly one slash; for example, C:\data\a.txt gives path C:\data and name a.txt,
    	// while a name with no separator is read from "./".
    	int pos = fullFileName.replace("\\", "/").lastIndexOf("/");
    	String filePath = "./";
    	String fileName = fullFileName;
    	if (pos > -1)   {
    		filePath = fullFileName.substring(0, pos);
    		fileName = fullFileName.substring(pos + 1);
    	}
    	return _upload(ip, port, filePath, fileName, commandType, extendInfo);
    }

    private static boolean _upload(String ip, int port, String filePath, String fileName, String commandType, String extendInfo) throws HandleException, Exception {
    	// These checks run before any connection is made; extendInfo is not among the checked
    	// values.
    	if (StringUtils.hasEmpty(ip, filePath, fileName, commandType)) {
    		return false;
    	}
    	
    	FileClient fileClient = null;
    	// Rejoins path and name with slashes; the replace collapses the doubled slash that "./" or
    	// a path ending in a separator produces, so "./" + "/" + "a.txt" becomes "./a.txt".
    	String fullFileName = (filePath.replace("\\", "/") + "/" + fileName).replace("//", "/");
    	File file = new File(fullFileName);
    	// A missing path or a directory returns false without opening a socket.
    	if (!file.isFile()) {
    		return false;
    	}
    	
    	// The size is taken once, before connecting, and announced in the command so the receiver
    	// knows how many bytes follow the feedback.
    	long fileSize = file.length();
    	try {
    		fileClient = new FileClient(ip, port, AppVariables.APP_SOCKET_TIMEOUT);   		    		
    		// Only the bare name and the size are filled in; the local filePath is not passed to
    		// this FileInfo.
    		FileInfo fileInfo = new FileInfo(null, fileName, fileSize);
    		Command command = new Command(commandType, fileInfo, extendInfo);    		
    		// getBytes here and new String below both use the platform default charset.
    		fileClient.sendData(JsonUtils.parseToString(command).getBytes());
    		    		
    		// recvData stops at the end of one JSON object; at end of stream it returns null, new
    		// String then throws, and the catch turns that into false.
    		byte[] feedbackBytes = fileClient.recvData();
    		Feedback feedback = JsonUtils.parseToObject(new String(feedbackBytes), Feedback.class);
    		// Only -1 counts as refusal; any other result lets the transfer continue.
    		if(feedback.getCommandResult() == -1) {
				return false;
    		}    		   		 
    		
    		// The file bytes follow the feedback on the same socket, and no closing reply is read;
    		// true means the bytes were written, not that the server stored them.
    		fileClient.sendFile(fullFileName);
    		return true;
    	} catch (Exception e) {
			logger.info("Exception: ", e);
    		return false;
    	} finally {
    		// This also runs after the early return, so a refused command still closes the socket.
    		if (fileClient != null) {
    			fileClient.close();
    		}
    	}
    }
    
    /**
     * Used by download(ip, port, fullFileName) and downloadEx(Command): the directory part becomes
     * the local save directory and only the bare name is requested, so "in/a.txt" requests "a.txt"
     * and writes in/a.txt.
     */
    private static boolean _download(String ip, int port, String fullFileName, String commandType, String extendInfo) throws HandleException, Exception {
    	int pos = fullFileName.replace("\\", "/").lastIndexOf("/");
    	String savePath = "./";
    	String fileName = fullFileName;
    	if (pos > -1)   {
    		savePath = fullFileName.substring(0, pos);
    		fileName = fullFileName.substring(pos + 1);
    	}
    	return _download(ip, port, fileName, savePath, commandType, extendInfo);
    }
    
    private static boolean _download(String ip, int port, String fullFileName, String savePath, String commandType, String extendInfo) throws HandleException, Exception {
    	// savePath is not checked here; recvFile creates it when it is missing.
    	if (StringUtils.hasEmpty(ip, fullFileName)) {
    		return false;
    	}
    	FileClient fileClient = null;
    	// The request carries fullFileName as given, while the local file keeps only its last
    	// segment; "logs/app/a.log" with savePath "/tmp" requests logs/app/a.log and writes
    	// /tmp/a.log.
    	int pos = fullFileName.replace("\\", "/").lastIndexOf("/");
    	String fileName = fullFileName;
    	if (pos > -1) {
    		fileName = fullFileName.substring(pos + 1);
    	}
    	
    	try {
    		fileClient = new FileClient(ip, port, AppVariables.APP_SOCKET_TIMEOUT);
    		FileInfo fileInfo = new FileInfo();
			fileInfo.setFileName(fullFileName);
			Command command = new Command(commandType, fileInfo, extendInfo);
			fileClient.sendData(JsonUtils.parseToString(command).getBytes());
			
			byte[] feedbackBytes = fileClient.recvData();
			Feedback feedback = JsonUtils.parseToObject(new String(feedbackBytes), Feedback.class);
			if(feedback.getCommandResult() == -1) {
				return false;
			}  
			// The size in the feedback's FileInfo tells recvFile exactly how many bytes to read; a
			// feedback without a FileInfo throws here and yields false.
			return fileClient.recvFile(feedback.getFileInfo().getFileSize(), savePath, fileName);
    	} catch (Exception e) {
			logger.info("Exception: ", e);
    		return false;
    	} finally {
    		if (fileClient != null) {
    			fileClient.close();
    		}
    	}
    }    
    
    /**
     * Same exchange as a download but without file bytes: success is any feedback result other
     * than -1.
     */
    private static boolean _delete(String ip, int port, String fullFileName, String commandType, String extendInfo) throws HandleException, Exception {
    	if (StringUtils.hasEmpty(ip, fullFileName) ) {
    		return false;
    	}
    	FileClient fileClient = null;
    	
    	try {
    		fileClient = new FileClient(ip, port, AppVariables.APP_SOCKET_TIMEOUT);
    		FileInfo fileInfo = new FileInfo();
			fileInfo.setFileName(fullFileName);
			Command command = new Command(commandType, fileInfo, extendInfo);
			fileClient.sendData(JsonUtils.parseToString(command).getBytes());
			
			byte[] feedbackBytes = fileClient.recvData();
			Feedback feedback = JsonUtils.parseToObject(new String(feedbackBytes), Feedback.class);
			if(feedback.getCommandResult() == -1) {
				return false;
			}  

			return true;
    	} catch (Exception e) {
			logger.info("Exception: ", e);
    		return false;
    	} finally {
    		if (fileClient != null) {
    			fileClient.close();
    		}
    	}
    }    
}
