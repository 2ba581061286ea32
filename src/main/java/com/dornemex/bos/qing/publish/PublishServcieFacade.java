/*
 * Empty facade class for publish services that declares no members.
 */
package com.dornemex.bos.qing.publish;

public class PublishServcieFacade {
}
