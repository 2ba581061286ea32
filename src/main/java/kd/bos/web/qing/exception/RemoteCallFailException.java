/*
 * Wraps the cause of a failed remote call in a Qing integrated exception with the RemoteCallFail
 * error code.
 */
package kd.bos.web.qing.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public class RemoteCallFailException extends AbstractQingIntegratedException {
    private static final long serialVersionUID = -1593328497424416372L;

    public RemoteCallFailException(Throwable cause) {
        super(cause, ErrorCode.RemoteCallFail);
    }
}
