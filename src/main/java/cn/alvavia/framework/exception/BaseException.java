package cn.alvavia.framework.exception;

/**
 * Base exception carrying a string code and message; both live in static fields shared by every
 * instance.
 */
public class BaseException extends Exception {
	protected static final long serialVersionUID = -5035523579171879123L;
	protected static String defaultErrorCode = "-1";
	protected static String defaultErrorMessage = "Unknow Exception";

	/**
	 * Static, so constructing or mutating any instance changes the code and message seen by all
	 * others.
	 */
	protected static String exceptionCode = defaultErrorCode;
	protected static String excetionMessage = defaultErrorMessage;

	public BaseException() {
	}

	public BaseException(String code, String message) {
		exceptionCode = code;
		excetionMessage = message;
	}

	/**
	 * The no-code constructor leaves the code at whatever the last instance set.
	 */
	public BaseException(Throwable throwable) {
		excetionMessage = throwable.getMessage();
	}
	
	public void setCode(String code) {
		exceptionCode =  code;
	}

	public String getCode() {
		return exceptionCode;
	}
	
	public void setMessage(String message) {
		excetionMessage = message;
	}
	
	/**
	 * Returns the shared static message, not the Throwable message passed to the super
	 * constructor.
	 */
	public String getMessage() {
		return excetionMessage;
	}

}
