/*
 * Plain data holder describing a file by path, name and size in a long; the no-argument
 * constructor leaves path and name null and size 0.
 */
package cn.alvavia.framework.file.protocol;

public class FileInfo {
	private String filePath;
	private String fileName;
	private long fileSize;
	
	public FileInfo(){
	}
	
	public FileInfo(String filePath,String fileName,long fileSize){
		this.filePath	=filePath;
		this.fileName	=fileName;
		this.fileSize	=fileSize;
	}
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
