/*
 * Delegates reading, available and close to a wrapped stream while reporting a length supplied by
 * the caller.
 */
package com.dornemex.bos.qing.filesystem.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * 带长度的文件输入流
 */
public class QingInputStream extends InputStream {

    /**
     * Never compared with the bytes actually read, so it is only as accurate as the value the
     * caller passed.
     */
    private long length;

    private InputStream in;

    public QingInputStream(long length, InputStream in) {
        this.length = length;
        this.in = in;
    }

    public long getLength() {
        return length;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
