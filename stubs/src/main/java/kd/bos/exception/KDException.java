// Stand-in for the hosting platform's unchecked exception (kd.bos.exception.KDException): an error
// code with the arguments filled into its message.
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KDException(ErrorCode errorCode, Object... args) {
		super(format(errorCode, args));
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(format(errorCode, args), cause);
	}

	private static String format(ErrorCode errorCode, Object[] args) {
		return MessageFormat.format(errorCode.getMessage(), args == null ? new Object[0] : args);
	}
}
