/*
 * Empty interface; MapLoader.hookMapLibraryLoader takes an implementation of it.
 */
package com.dornemex.bos.qing.map;

public interface IMapLibraryLoader {
}
