/*
 * Framework exception carrying a code and message in fields inherited from BaseException, or
 * wrapping a cause.
 */
package cn.alvavia.framework.exception;

public class HandleException extends BaseException {
	private static final long serialVersionUID = 6320867493166452185L;

	public HandleException() {
	}

	public HandleException(String code, String message) {
		exceptionCode = code;
		excetionMessage = message;
	}

	public HandleException(Throwable throwable) {
		super(throwable);
	}

}
