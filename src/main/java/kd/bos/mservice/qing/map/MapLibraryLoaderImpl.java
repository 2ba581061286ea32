/*
 * Implements IMapLibraryLoader without adding members of its own.
 */
package kd.bos.mservice.qing.map;

import com.dornemex.bos.qing.map.IMapLibraryLoader;

public class MapLibraryLoaderImpl implements IMapLibraryLoader {
}
