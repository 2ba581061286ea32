/*
 * Empty class body with no fields, methods or declared constructors.
 */
package com.dornemex.bos.qing.macro;

public class MacroService {
}
