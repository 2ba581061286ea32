/*
 * Success reply carrying any payload. decodeFromBytes builds one with null data for empty bytes.
 */
package com.dornemex.bos.qing.response;

public class ResponseSuccessWrap extends AbstractResponseWrap {

	private Object data;

	public ResponseSuccessWrap(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
