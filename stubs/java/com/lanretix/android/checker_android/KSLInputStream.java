/*
 * Stand-in for the KSL library's decrypting input stream (see KSL.java): reads the file's bytes.
 */
package com.lanretix.android.checker_android;

import java.io.FilterInputStream;
import java.io.InputStream;

public class KSLInputStream extends FilterInputStream {

    KSLInputStream(InputStream in) {
        super(in);
    }
}
