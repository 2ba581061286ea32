/*
 * Declares a public class that has no members.
 */
package com.dornemex.bos.qing.message;

public class MessageManageService {
}
