/*
 * FileInputStream subclass with no added behavior; a file that cannot be opened throws
 * FileNotFoundException at construction.
 */
package com.dornemex.bos.qing.filesystem.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LocalFileQingInputStream extends FileInputStream {

    public LocalFileQingInputStream(File file) throws FileNotFoundException {
        super(file);
    }
}
