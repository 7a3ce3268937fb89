package cn.alvavia.network.service.TST;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.file.protocol.Command;
import cn.alvavia.framework.file.protocol.Feedback;
import cn.alvavia.framework.file.server.BaseFileService;
import cn.alvavia.framework.file.server.FileDataHandler;
import cn.alvavia.framework.utils.JsonUtils;

/**
 * Test file service: accepts an upload and stores it in the folder named by the extend info.
 */
public class TSTSAVE extends BaseFileService {
	/**
	 * The feedback goes out before any file bytes are read, since the uploading client waits for
	 * it before sending.
	 */
	public void handleService(Command command, FileDataHandler fileDataHandler) throws HandleException, Exception {
		fileDataHandler.sendData(JsonUtils.parseToString(new Feedback(Feedback.COMMAND_RESULT_SUCC, "0")));
		// The extend info is the destination folder. The file keeps the name the client sent.
		fileDataHandler.recvFile(command.getFileInfo().getFileSize(), command.getExtendInfo(), command.getFileInfo().getFileName());
	}
}
