/*
 * Stand-in for the KSL library's random-access file (see KSL.java), over java.io.RandomAccessFile.
 */
package com.lanretix.android.checker_android;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class KSLRandomAccessFile {

    private final RandomAccessFile mFile;

    KSLRandomAccessFile(File file) throws IOException {
        mFile = new RandomAccessFile(file, "rw");
    }

    public void seek(long position) throws IOException {
        mFile.seek(position);
    }

    public int skipBytes(int count) throws IOException {
        return mFile.skipBytes(count);
    }

    public long length() throws IOException {
        return mFile.length();
    }

    public void write(byte[] data) throws IOException {
        mFile.write(data);
    }

    /** Closes the file; a failure to close is not reported. */
    public void close() {
        try {
            mFile.close();
        } catch (IOException ignored) {
            // Nothing is left to write: every write goes straight to the file.
        }
    }
}
