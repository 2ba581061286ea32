// Stand-in for the hosting platform's error code (kd.bos.exception.ErrorCode): a code and a message
// pattern whose {0}, {1}... take the exception's arguments.
package kd.bos.exception;

public class ErrorCode {

	private final String code;
	private final String message;

	public ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
