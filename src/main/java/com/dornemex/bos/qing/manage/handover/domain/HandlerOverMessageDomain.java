/*
 * Empty public class that declares no members at all.
 */
package com.dornemex.bos.qing.manage.handover.domain;

public class HandlerOverMessageDomain {
}
