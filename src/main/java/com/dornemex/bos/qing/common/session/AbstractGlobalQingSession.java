/*
 * Empty base that the global store implementations extend to meet IGlobalQingSession.
 */
package com.dornemex.bos.qing.common.session;

public abstract class AbstractGlobalQingSession implements IGlobalQingSession {

}
