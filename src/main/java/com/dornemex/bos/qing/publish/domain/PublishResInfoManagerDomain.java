/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.dornemex.bos.qing.publish.domain;

public class PublishResInfoManagerDomain {
}
