/*
 * Round-trips success and error wraps through ResponseUtil.output and
 * AbstractResponseWrap.decodeFromBytes. A response strategy is then registered whose stack-trace
 * switch is a static flag, to show that hiding stack traces also replaces the error message.
 */
package com.dornemex.bos.qing.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;

class ResponseUtilTest {

	/**
	 * Read by the registered TestResponseStrategy on each query, so flipping it changes behaviour
	 * without registering again; the finally block restores true so later tests see stack traces.
	 */
	static volatile boolean showStackTrace = true;

	static class TestResponseStrategy implements IResponseStrategy {
		/**
		 * The interface's own class name serves as the id under which CustomStrategyRegistrar
		 * holds this strategy.
		 */
		public String getId() {
			return IResponseStrategy.class.getName();
		}

		public boolean isShowStackTrace() {
			return showStackTrace;
		}
	}

	@Test
	void successAndErrorBytesDecodeBack() {
		byte[] success = ResponseUtil.output(new ResponseSuccessWrap("x"));
		assertEquals("{\"data\":\"x\"}", new String(success, StandardCharsets.UTF_8));
		assertEquals("x", ((ResponseSuccessWrap) AbstractResponseWrap.decodeFromBytes(success)).getData());

		ResponseErrorWrap error = (ResponseErrorWrap) AbstractResponseWrap
				.decodeFromBytes(ResponseUtil.output(new ResponseErrorWrap(new IllegalStateException("boom"))));
		assertEquals("boom", error.getErrorMessage());
		assertTrue(error.getStackTrace().contains("IllegalStateException"));
	}

	@Test
	void strategyThatHidesStackTracesHidesTheErrorText() {
		CustomStrategyRegistrar.register(new TestResponseStrategy());
		showStackTrace = false;
		try {
			String json = new String(ResponseUtil.output(new IllegalStateException("boom")), StandardCharsets.UTF_8);
			assertFalse(json.contains("boom"));
			// With stack traces hidden, the decoded wrap carries a fixed generic message in place
			// of the exception's text.
			assertEquals("An Exception occured.", ((ResponseErrorWrap) AbstractResponseWrap
					.decodeFromBytes(json.getBytes(StandardCharsets.UTF_8))).getErrorMessage());
		} finally {
			showStackTrace = true;
		}
	}
}
