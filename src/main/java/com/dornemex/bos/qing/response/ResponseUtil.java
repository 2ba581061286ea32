/*
 * Turns responses into UTF-8 JSON bytes. Strings are encoded directly, and wrap objects go through
 * JsonUtil first. An exception is wrapped in a ResponseErrorWrap before it is encoded. A
 * DuplicatedWorkWaiting exception is rethrown instead, so the caller's waiting logic can handle
 * it.
 */
package com.dornemex.bos.qing.response;

import com.dornemex.bos.qing.common.framework.server.task.DuplicatedWorkWaiting;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.util.JsonUtil;

import java.nio.charset.Charset;

public class ResponseUtil {
	public static byte[] output(String json) {
		return json.getBytes(Charset.forName("utf-8"));
	}

	public static byte[] output(IResponseWrap wrap) {
		return output(JsonUtil.encodeToString(wrap));
	}

	/**
	 * 	Exception进行自己的包裹处理, 包裹处理的业务, 上层需要注意
	 */
	public static ResponseErrorWrap warpException(Exception e) {
        if (e instanceof DuplicatedWorkWaiting) {
            throw (DuplicatedWorkWaiting) e;
        }
        // If a registered response strategy turns stack traces off, the response carries only a
        // generic message. If no strategy is registered, the full exception is wrapped.
        IResponseStrategy responseStrategy = CustomStrategyRegistrar.getStrategy(IResponseStrategy.class);
        if (responseStrategy != null) {
            if (!responseStrategy.isShowStackTrace()) {
                return new ResponseErrorWrap("An Exception occured.", e);
            }
        }
		return new ResponseErrorWrap(e);
	}

    public static byte[] output(Exception e) {
        if (e instanceof DuplicatedWorkWaiting) {
            throw (DuplicatedWorkWaiting) e;
        }
        return output(warpException(e));
    }
}
