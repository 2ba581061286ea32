/*
 * Declares an empty class with no fields or methods.
 */
package com.dornemex.bos.qing.dbmanage;

public class DBManageService {
}
