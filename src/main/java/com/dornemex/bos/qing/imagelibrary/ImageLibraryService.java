/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.dornemex.bos.qing.imagelibrary;

public class ImageLibraryService {
}
