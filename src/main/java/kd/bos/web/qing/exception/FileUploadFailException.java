/*
 * An exception that reports a failed file upload, with its message and the upload-failure error
 * code.
 */
package kd.bos.web.qing.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public class FileUploadFailException extends AbstractQingIntegratedException {
    private static final long serialVersionUID = 3317889849046473845L;

    public FileUploadFailException(String errorMessage) {
        // This always passes the code 3099003, so callers only supply the message.
        super(errorMessage, ErrorCode.FileUploadFail);
    }
}
