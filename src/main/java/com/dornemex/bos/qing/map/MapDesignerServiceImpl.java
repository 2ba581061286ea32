/*
 * Declares an empty public class without fields or methods.
 */
package com.dornemex.bos.qing.map;

public class MapDesignerServiceImpl {
}
