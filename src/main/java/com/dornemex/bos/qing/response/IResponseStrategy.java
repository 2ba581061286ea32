package com.dornemex.bos.qing.response;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

/**
 * Decides whether error replies carry the exception text and stack trace.
 */
public interface IResponseStrategy extends ICustomStrategy {

	boolean isShowStackTrace();
}
