/*
 * Exception subtype whose constructors set the inherited code and message fields directly;
 * wrapping a throwable copies only its message, so the code stays "-1".
 */
package cn.alvavia.framework.exception;

public class MappingHandleException extends BaseException {
	private static final long serialVersionUID = -2147666713632365082L;
	
	public MappingHandleException() {
    }

	public MappingHandleException(String code, String message) {
		exceptionCode = code;
		excetionMessage = message;
	}

	public MappingHandleException(Throwable throwable) {
		excetionMessage = throwable.getMessage();
	}

}
