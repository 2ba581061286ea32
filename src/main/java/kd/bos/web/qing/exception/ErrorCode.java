/*
 * Integer error codes for integration failures, each made by adding a five-digit offset to a
 * shared base.
 */
package kd.bos.web.qing.exception;

public class ErrorCode {
    public static final int INTEGRATED_PREFIX = 3000000; //都是3099开头，5位
    /**
     * For example, 3000000 + 99001 gives 3099001.
     */
    public static final int ServiceNotFound = INTEGRATED_PREFIX + 99001;
    public static final int RemoteCallFail = INTEGRATED_PREFIX + 99002;
    public static final int FileUploadFail = INTEGRATED_PREFIX + 99003;
}
