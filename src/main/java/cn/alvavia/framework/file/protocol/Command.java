/*
 * Holds one client request: a command type, the FileInfo it targets and an optional extra string.
 * FileDataHandler.handleRequest builds it from the client's first JSON chunk through
 * JsonUtils.parseToObject and branches on the type.
 */
package cn.alvavia.framework.file.protocol;

public class Command {
	//commandType 命令类型
	public static final String COMMAND_TYPE_UPLOAD		="UPLOAD";
	public static final String COMMAND_TYPE_DOWNLOAD		="DOWNLOAD";
	public static final String COMMAND_TYPE_DELETE		="DELETE";
	private String commandType;
	private FileInfo fileInfo;//操作文件信息
	private String extendInfo;
	
	public Command(){
	}
	
	public Command(String commandType,FileInfo fileInfo){
		this.commandType	=commandType;
		this.fileInfo		=fileInfo;
	}
	
	public Command(String commandType,FileInfo fileInfo,String extendInfo){
		this.commandType	=commandType;
		this.fileInfo		=fileInfo;
		this.extendInfo		=extendInfo;
	}
	
	public String getCommandType() {
		return commandType;
	}
	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}
	public FileInfo getFileInfo() {
		return fileInfo;
	}
	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
	public String getExtendInfo() {
		return extendInfo;
	}
	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
