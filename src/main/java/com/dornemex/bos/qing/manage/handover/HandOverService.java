/*
 * Public class with no fields, constructors or methods declared.
 */
package com.dornemex.bos.qing.manage.handover;

public class HandOverService {
}
