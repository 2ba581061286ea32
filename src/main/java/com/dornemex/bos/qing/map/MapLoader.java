/*
 * Stores one library loader statically; each hook call replaces the previous one.
 */
package com.dornemex.bos.qing.map;

public class MapLoader {

	private static IMapLibraryLoader mapLibraryLoader;

	public static void hookMapLibraryLoader(IMapLibraryLoader loader) {
		mapLibraryLoader = loader;
	}
}
