/*
 * The server writes this reply back as JSON before any file bytes. It carries a result flag, an
 * error code string and, for a successful download, a FileInfo whose size tells the client how
 * many raw bytes follow.
 */
package cn.alvavia.framework.file.protocol;

public class Feedback {
	//commandResult 命令执行结果
	public static final int COMMAND_RESULT_SUCC		=0;
	public static final int COMMAND_RESULT_FAIL		=-1;
	
	private int commandResult;
	private String errCode;
	/**
	 * Only the download success reply sets this, and it fills only the file length.
	 */
	private FileInfo fileInfo; //sent file info
	
	public Feedback(){	
	}
	
	public Feedback(int commandResult,String errCode){
		this.commandResult	=commandResult;
		this.errCode	=errCode;
	}
	
	public Feedback(int commandResult,String errCode,FileInfo fileInfo){
		this.commandResult	=commandResult;
		this.errCode	=errCode;
		this.fileInfo	=fileInfo;
	}
	
	public int getCommandResult() {
		return commandResult;
	}
	public void setCommandResult(int commandResult) {
		this.commandResult = commandResult;
	}
	public String getErrCode() {
		return errCode;
	}
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	public FileInfo getFileInfo() {
		return fileInfo;
	}
	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
}
