/*
 * Declares a service type that holds no fields or methods.
 */
package com.dornemex.bos.qing.service;

public class CoreService {
}
