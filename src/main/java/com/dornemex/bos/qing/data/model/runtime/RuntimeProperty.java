/*
 * Declares an empty class with no fields or methods.
 */
package com.dornemex.bos.qing.data.model.runtime;

public class RuntimeProperty {
}
