/*
 * Narrow view of a file that allows only deleting it.
 */
package com.dornemex.bos.qing.filesystem.manager.api;

public interface IQingFileUpdater {

	boolean delete();
}
