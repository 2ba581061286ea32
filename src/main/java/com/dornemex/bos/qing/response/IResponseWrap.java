package com.dornemex.bos.qing.response;

/**
 * A service reply that ResponseUtil encodes as JSON.
 */
public interface IResponseWrap {

}
