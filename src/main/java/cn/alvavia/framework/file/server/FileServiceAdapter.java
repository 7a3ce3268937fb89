/*
 * Maps command types that FileDataHandler doesn't handle itself to a class by name. It calls that
 * class's handleService(Command, FileDataHandler) by reflection on a fresh instance. Lookup and
 * call failures become HandleExceptions with codes 0031 to 0034. A service's own HandleException
 * is passed on through HandleException(Throwable), and any other service error becomes 0035.
 */
package cn.alvavia.framework.file.server;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.file.protocol.Command;
import cn.alvavia.framework.global.AppVariables;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileServiceAdapter {
	public static String FILE_SERVICE_PATH		="cn.alvavia.network.service";
	public static String FILE_SERVICE_HANDLE_FUNCTION		="handleService";
	private static final Logger logger = LoggerFactory.getLogger(FileServiceAdapter.class);
	
	/**
	 * @param command
	 * @param fileDataHandler
	 * @throws HandleException
	 * @throws Exception
	 */
	public static void invokeService(Command command,FileDataHandler fileDataHandler) throws HandleException, Exception{
		String cmd = command.getCommandType();
		// For example, type "ABCList" gives package cn.alvavia.network.service.ABC and class
		// cn.alvavia.network.service.ABC.ABCList. A type shorter than three characters throws
		// here, before the try, and FileRunnable answers with 9999.
		String servicePath = FILE_SERVICE_PATH + "." + command.getCommandType().substring(0,3);
		if(!AppVariables.APP_RUNNING_FLAG) {
	        throw new HandleException("-1","服务器已停止");
	    }
		try {
			//调用应用逻辑
			Class<?> requestService = Class.forName(servicePath+"." + cmd);
			// getMethod needs a public method whose parameters are exactly Command and
			// FileDataHandler, and newInstance needs an accessible no-argument constructor.
			Method method = requestService.getMethod(FILE_SERVICE_HANDLE_FUNCTION, command.getClass(),fileDataHandler.getClass());
			method.invoke(requestService.newInstance(), command,fileDataHandler);
		} catch (ClassNotFoundException e) {
			logger.info("[服务异常]["+cmd+"]: ",e);
			throw new HandleException("0031","服务不存在");
		} catch (NoSuchMethodException e) {
			logger.info("[服务异常]["+cmd+"]: ",e);
			throw new HandleException("0032","服务处理函数不存在");
		} catch (IllegalArgumentException e) {
			logger.info("[服务异常]["+cmd+"]: ",e);
			throw new HandleException("0033","调用服务处理函数异常");
		} catch (IllegalAccessException e) {
			logger.info("[服务异常]["+cmd+"]: ",e);
			throw new HandleException("0034","调用服务处理函数异常2");
		} catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			// The cause's class name must equal HandleException's exactly, so only a plain
			// HandleException keeps its identity; any other exception maps to 0035.
			if (e.getCause().getClass().getName().equals(HandleException.class.getName())){ 
				throw new HandleException(target);
			}else{
				throw new HandleException("0035","服务处理异常");
			}
		} catch(Exception ex){
			// Other failures, such as an InstantiationException from newInstance, are logged and
			// rethrown unchanged.
			logger.info("[Exception]: ",ex);
			throw ex;
		}
	}
}
