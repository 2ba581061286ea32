/*
 * Forwards a named method call to a remote service and returns its result, or null when the
 * handshake timed out.
 */
package kd.bos.web.qing.impl;

import com.alibaba.dubbo.handshake.HandShakeException;
import com.alibaba.dubbo.remoting.TimeoutException;

import kd.bos.exception.KDException;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.DispatchServiceHelper;

public class QingMServiceDispatcher {

    static {
        // This runs once when the class loads, so both app IDs are registered before any dispatch.
        ServiceLookup.addSystemAppId(new String[]{"qing", "qing_rpt"});
    }

    public static Object dispatch(String appID, String serviceName, String methodName, Object ... paras){
        try
        {
            return DispatchServiceHelper.invokeBOSService(appID, serviceName, methodName, paras);
        }
        catch (KDException e)
        {
            Throwable cause = e.getCause();
            // a handshake that timed out yields no result instead of an error
            if (cause instanceof HandShakeException) {
                // Only a timeout wrapped directly inside the handshake error counts.
                cause = cause.getCause();
                if (cause instanceof TimeoutException) {
                    return null;
                }
            }
            // Any other failure reaches the caller unchanged.
            throw e;
        }
    }
}
