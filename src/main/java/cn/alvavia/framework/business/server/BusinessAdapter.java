/*
 * Dispatches a request packet to a service class found by reflection and returns that service's
 * reply. The class name is the request type's first seven characters, placed in the subpackage
 * named by its first three under APP_BUSINESS_SERVICE_PATH; for example, type "ABC1234X" with path
 * "svc" loads "svc.ABC.ABC1234". A new instance is created for each request, and its public method
 * named APP_BUSINESS_HANDLE_FUNCTION is called with the packet. Reflection failures become
 * HandleException codes "0031" to "0035", and the byte[] overload wraps this with packet parsing
 * and encoding.
 */
package cn.alvavia.framework.business.server;

import cn.alvavia.framework.exception.HandleException;
import cn.alvavia.framework.global.AppVariables;
import cn.alvavia.framework.socket.packet.PacketParser;
import cn.alvavia.framework.socket.packet.PacketSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务调用适配器
 */
public class BusinessAdapter {

	private static final Logger logger = LoggerFactory.getLogger(BusinessAdapter.class);

	/**
	 * 调用服务
	 * 
	 * @param packetSet 数据包
	 * @return returnPacketSet 返回数据包
	 * @throws HandleException 业务异常，需要返回给前置，请求类型前7位为服务类名，前3位为服务所在子包名
	 * @throws Exception 其它可预测异常
	 */
	public static PacketSet invokeService(PacketSet packetSet) throws HandleException, Exception {
		String requestType = packetSet.getRequestType();
		// A request type shorter than seven characters throws StringIndexOutOfBoundsException
		// here, before the running-flag check.
		String serviceName = requestType.substring(0, 7);
		String servicePath = AppVariables.APP_BUSINESS_SERVICE_PATH + "." + requestType.substring(0, 3);
		if( !AppVariables.APP_RUNNING_FLAG ) {
			throw new HandleException("-1", "服务器已停止");
		}
		try {
			Class<?> requestService = Class.forName(servicePath + "." + serviceName);
			Method method = requestService.getMethod(AppVariables.APP_BUSINESS_HANDLE_FUNCTION, packetSet.getClass());
			return (PacketSet) method.invoke(requestService.newInstance(), packetSet);
		} catch (ClassNotFoundException e) {
			logger.info("[服务异常][" + serviceName + "]: ", e);
			throw new HandleException("0031", "服务不存在");
		} catch (NoSuchMethodException e) {
			logger.info("[服务异常][" + serviceName + "]: ", e);
			throw new HandleException("0032", "服务处理函数不存在");
		} catch (IllegalArgumentException e) {
			logger.info("[服务异常][" + serviceName + "]: ", e);
			throw new HandleException("0033", "调用服务处理函数异常");
		} catch (IllegalAccessException e) {
			logger.info("[服务异常][" + serviceName + "]: ", e);
			throw new HandleException("0034", "调用服务处理函数异常2");
		} catch (InvocationTargetException e) {
			Throwable throwable = e.getTargetException();
			// The handler's exception keeps its identity only when it is exactly a
			// HandleException, compared by class name; subclasses and other errors are logged and
			// reported as "0035".
			if( e.getCause().getClass().getName().equals(HandleException.class.getName()) ) {
				throw new HandleException(throwable);
			} else {
				logger.info("[Exception]: ", e);
				throw new HandleException("0035", "服务处理异常");
			}
		} catch (Exception e) {
			logger.info("[Exception]: ", e);
			throw e;
		}
	}

	/**
	 * 调用服务
	 * 
	 * @param data 原始数据包
	 * @return returnSocketData 返回数据包
	 * @throws HandleException 业务异常，需要返回给前置
	 * @throws Exception 其它可预测异常
	 */
	public static byte[] invokeService(byte[] data) throws HandleException, Exception {
		return PacketParser.parseToSocketData(invokeService(PacketParser.parseToPacketSet(data)));
	}
}
