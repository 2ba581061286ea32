package com.dornemex.bos.qing.common.framework.server.msgpublish;

/**
 * The publisher has finished and takes no more actions.
 */
public class PublisherOutofDateException extends Exception {

	private static final long serialVersionUID = 1L;

}
