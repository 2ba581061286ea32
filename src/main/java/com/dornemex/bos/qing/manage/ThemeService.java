/*
 * Declares an empty public class with no fields or methods.
 */
package com.dornemex.bos.qing.manage;

public class ThemeService {
}
