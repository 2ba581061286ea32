// Stand-in for the platform's patched dubbo handshake failure: an RPC whose handshake with the
// provider failed, with the transport error as its cause.
// (com.alibaba.dubbo.handshake.HandShakeException).
package com.alibaba.dubbo.handshake;

public class HandShakeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HandShakeException(String message, Throwable cause) {
		super(message, cause);
	}
}
