/*
 * Stand-in for the KSL library's encrypting output stream (see KSL.java): writes the bytes as they
 * are.
 */
package com.lanretix.android.checker_android;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class KSLOutputStream extends FilterOutputStream {

    KSLOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
