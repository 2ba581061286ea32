// Stand-in for the hosting platform's error code list (kd.bos.exception.BosErrorCode).
package kd.bos.exception;

public class BosErrorCode {

	public static final ErrorCode sQL = new ErrorCode("bos.sql", "SQL error: {0}");

	public static final ErrorCode serviceNotFound = new ErrorCode("bos.serviceNotFound", "service not found: {0}");
}
