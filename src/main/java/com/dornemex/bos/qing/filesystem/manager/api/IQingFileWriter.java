/*
 * Writer handle: fill the stream from getOutputStream, then end the write through close.
 */
package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.IOException;
import java.io.OutputStream;

public interface IQingFileWriter {

    OutputStream getOutputStream() throws IOException;

    /**
     * 结束写入；e 不为空表示写入失败
     */
    void close(Exception e);
}
