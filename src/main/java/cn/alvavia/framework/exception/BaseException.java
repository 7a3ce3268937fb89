package cn.alvavia.framework.exception;

/**
 * Base exception carrying a string code and message of its own.
 */
public class BaseException extends Exception {
	protected static final long serialVersionUID = -5035523579171879123L;
	protected static String defaultErrorCode = "-1";
	protected static String defaultErrorMessage = "Unknow Exception";

	protected String exceptionCode = defaultErrorCode;
	protected String excetionMessage = defaultErrorMessage;

	public BaseException() {
	}

	public BaseException(String code, String message) {
		exceptionCode = code;
		excetionMessage = message;
	}

	/**
	 * Takes the code too when the throwable is a BaseException, so a rewrapped code is kept.
	 */
	public BaseException(Throwable throwable) {
		excetionMessage = throwable.getMessage();
		if (throwable instanceof BaseException) {
			exceptionCode = ((BaseException) throwable).getCode();
		}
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
	 * Returns this exception's own message field, not the Throwable message.
	 */
	public String getMessage() {
		return excetionMessage;
	}

}
