/*
 * Base for services that FileServiceAdapter reaches by reflection. The constructor sets logHeader
 * from the runtime subclass name, so each service logs under its concrete class.
 */
package cn.alvavia.framework.file.server;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.file.protocol.Command;

public abstract class BaseFileService {
	protected String logHeader = "[服务基类]: ";
	
	public BaseFileService() {
		this.logHeader ="[服务"+this.getClass().getSimpleName()+"]: ";
	}
	/**
	 * FileServiceAdapter looks this method up by name and exact parameter types, so overrides must
	 * stay public with this signature.
	 */
	public abstract void handleService(Command command,FileDataHandler fileDataHandler)throws HandleException,Exception;
}
