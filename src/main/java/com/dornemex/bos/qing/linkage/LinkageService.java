/*
 * Declares an empty class that holds no state or logic.
 */
package com.dornemex.bos.qing.linkage;

public class LinkageService {
}
