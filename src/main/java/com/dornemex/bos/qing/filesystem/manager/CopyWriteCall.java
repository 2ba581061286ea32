package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a file's content by copying an input stream. The input is closed after the copy unless
 * keepInputOpen is set.
 */
public class CopyWriteCall {

    private final InputStream in;
    private final boolean keepInputOpen;

    public CopyWriteCall(InputStream in, boolean keepInputOpen) {
        this.in = in;
        this.keepInputOpen = keepInputOpen;
    }

    public void call(OutputStream out) throws IOException {
        try {
            IOUtil.copy(in, out);
        } finally {
            if (!keepInputOpen) {
                CloseUtil.close(in);
            }
        }
    }
}
