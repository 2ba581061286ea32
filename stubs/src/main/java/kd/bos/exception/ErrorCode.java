// Stand-in for the hosting platform's error code (kd.bos.exception.ErrorCode): its message pattern,
// whose {0}, {1}... take the exception's arguments.
package kd.bos.exception;

public class ErrorCode {

	private final String message;

	public ErrorCode(String code, String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
