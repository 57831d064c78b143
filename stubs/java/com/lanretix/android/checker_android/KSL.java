/*
 * Stand-in for the KSL file-encryption library (com.lanretix.android.checker_android.KSL*), whose
 * native code cannot be had. It keeps the members that Cheis calls and does their file work with
 * plain java.io: the bytes are stored as they are written, not encrypted. Failures are reported as
 * the callers expect: a file that must exist and does not, or that cannot be opened, raises
 * KSLException (with an error code); read and write errors are IOExceptions.
 */
package com.lanretix.android.checker_android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class KSL {

    /** openFile / openRandomAccessFile mode: the file must exist */
    private static final int MODE_OPEN_EXISTING = 1;
    /** openFile / openRandomAccessFile mode: a new file replaces any file at the path */
    private static final int MODE_CREATE = 4;

    private static KSL sInstance;

    private KSL() {
    }

    public static synchronized KSL get(Context context) {
        if (sInstance == null) {
            sInstance = new KSL();
        }
        return sInstance;
    }

    /** Opens a file for writing (MODE_CREATE replaces its content). */
    public KSLOutputStream openFile(String path, int mode, int flags) throws KSLException {
        File file = checkMode(path, mode);
        try {
            return new KSLOutputStream(new FileOutputStream(file, mode != MODE_CREATE));
        } catch (IOException e) {
            throw new KSLException(KSLException.ERROR_OPEN, e);
        }
    }

    /** Opens an existing file for reading. */
    public KSLInputStream openFileReadOnly(String path) throws KSLException {
        File file = checkMode(path, MODE_OPEN_EXISTING);
        try {
            return new KSLInputStream(new FileInputStream(file));
        } catch (IOException e) {
            throw new KSLException(KSLException.ERROR_OPEN, e);
        }
    }

    /** Opens a file for reading and writing at any position. */
    public KSLRandomAccessFile openRandomAccessFile(String path, int mode, int flags) throws KSLException, IOException {
        File file = checkMode(path, mode);
        if (mode == MODE_CREATE && file.exists() && !file.delete()) {
            throw new KSLException(KSLException.ERROR_OPEN, null);
        }
        return new KSLRandomAccessFile(file);
    }

    private static File checkMode(String path, int mode) throws KSLException {
        if (path == null || (mode != MODE_OPEN_EXISTING && mode != MODE_CREATE)) {
            throw new KSLException(KSLException.ERROR_INVALID_ARGUMENT, null);
        }
        File file = new File(path);
        if (mode == MODE_OPEN_EXISTING && !file.isFile()) {
            throw new KSLException(KSLException.ERROR_FILE_NOT_FOUND, null);
        }
        return file;
    }
}
