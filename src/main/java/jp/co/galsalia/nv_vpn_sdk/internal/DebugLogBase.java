/*
 * Writes SDK diagnostics through a java.util.logging Logger named "nv_vpn" into a rotating vpn.log
 * file. init must run first: it stores the logger in the static root and attaches a FileHandler in
 * external or internal app storage. log and err go through log_common, which derives a short tag
 * from the caller. log_from_jni takes records from native code with a numeric level.
 * MyLogFormatter renders each record as one line.
 */
package jp.co.galsalia.nv_vpn_sdk.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public abstract class DebugLogBase {
    /**
     * FileHandler rotation caps each file at 8 MiB and keeps at most 8 files, so the log set stays
     * near 64 MiB.
     */
    private static final int SPLIT_SIZE = 8 * 1024 * 1024;
    private static final int SPLIT_COUNT = 8;
    /**
     * Null until init runs; log_common checks it and writes nothing before then.
     */
    private static Logger root;

    private static class MyLogRecord extends LogRecord {
        public MyLogRecord(Level level, String msg) {
            super(level, msg);
        }
    }

    private static class MyLogFormatter extends SimpleFormatter {
        /**
         * Fields in order are the date (month abbreviation, day and 24-hour time), source, level
         * name, message and optional stack trace; argument 3, the logger name, is passed but not
         * printed. Locale.ENGLISH fixes the month names, e.g. "Jan 05 9:07:03 Tunnel  INFO: up".
         */
        private static final String format = "%1$tb %1$td %1$tk:%1$tM:%1$tS %2$s %4$s: %5$s%6$s%n";
        /**
         * One Date is reused for every record, which is why format is synchronized.
         */
        private final Date dat = new Date();

        @Override
        public synchronized String format(LogRecord record) {
            dat.setTime(record.getMillis());
            String source;
            // Records from log_common carry an empty method name, so the source ends in a trailing
            // space; native records without a file fall back to the logger name.
            if (record.getSourceClassName() != null) {
                source = record.getSourceClassName();
                if (record.getSourceMethodName() != null) {
                    source += " " + record.getSourceMethodName();
                }
            } else {
                source = record.getLoggerName();
            }
            String message = formatMessage(record);
            String throwable = "";
            // The leading println puts the stack trace on the line after the message.
            if (record.getThrown() != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.println();
                record.getThrown().printStackTrace(pw);
                pw.close();
                throwable = sw.toString();
            }
            return String.format(Locale.ENGLISH, format,
                    dat, source, record.getLoggerName(), record.getLevel().getName(), message, throwable);
        }
    }

    public static void err(Object who, String... messages) {
        log_common(true, who, messages);
    }

    public static void init(Context context) {
        root = Logger.getLogger("nv_vpn");
        FileHandler fh = null;
        // External storage is used only with write permission and an existing external files
        // directory; the handler appends to earlier files.
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.getExternalFilesDir(null) != null) {
            String fileName = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "vpn.log";
            try {
                fh = new FileHandler(fileName, SPLIT_SIZE, SPLIT_COUNT, true);
            } catch (IOException e) {
                e.printStackTrace();
                fh = null;
            }
        }

        // Internal storage is the fallback when external storage is unavailable or its handler
        // failed to open.
        if (fh == null) {
            String fileName = context.getFilesDir().getAbsolutePath() + File.separator + "vpn.log";
            try {
                fh = new FileHandler(fileName, SPLIT_SIZE, SPLIT_COUNT, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If no file could be opened, the logger keeps its default level and gets no handler.
        if (fh == null) {
            return;
        }
        fh.setFormatter(new MyLogFormatter());
        root.addHandler(fh);
        // Both logger and handler accept every level, so native FINEST records reach the file.
        root.setLevel(Level.ALL);
        fh.setLevel(Level.ALL);
    }

    public static void log(Object who, String... messages) {
        log_common(false, who, messages);
    }

    /**
     * A String who is appended to a fixed dotted name, null becomes "Static", and any other object
     * uses its class; the last dotted segment becomes the tag. E.g. an object of class a.b.Outer$1
     * gives "class a.b.Outer$1", segment "Outer$1", tag "Outer".
     */
    private static void log_common(boolean error_flag, Object who, String... messages) {
        if ((root != null) && (root.isLoggable(Level.INFO))) {
            StringBuffer msg = new StringBuffer();
            String name = "???";
            String classname = "jp.co.galsalia.nv_vpn_sdk.BaseApplication";
            if (who != null) {
                if (who.getClass() == String.class) {
                    classname += "." + who;
                } else {
                    classname = who.getClass().toString();
                }
            } else {
                classname += ".Static";
            }
            String[] tmp = classname.split("\\.");
            int count = tmp.length;
            if (count >= 2) {
                classname = tmp[count - 2];
                name = tmp[count - 1];
            } else if (count > 1) {
                classname = tmp[0];
                name = tmp[1];
            } else if (count > 0) {
                classname = tmp[0];
            }

            // 無名クラスはクラス名末尾のドルを除去
            int n = name.indexOf('$');
            if (n > 0) {
                name = name.substring(0, n);
            }

            // Parts are joined with commas and no spaces; no parts give an empty message.
            for (String s : messages) {
                if (msg.length() > 0) {
                    msg.append(",");
                }
                msg.append(s);
            }

            LogRecord lr;
            if (error_flag == true) {
                lr = new LogRecord(Level.SEVERE, msg.toString());
            } else {
                lr = new LogRecord(Level.INFO, msg.toString());
            }
            // The tag serves as both logger name and source class, so it is what the formatter
            // prints.
            lr.setLoggerName(name);
            lr.setSourceClassName(name);
            lr.setSourceMethodName("");
            root.log(lr);
        }
    }

    /**
     * Native level codes -1 to 4 map to FINEST through SEVERE; any other code becomes Level.OFF.
     */
    public static synchronized void log_from_jni(String file, int line, int lv, String message) {
        Level log_level;

        switch (lv) {
            case -1:
                log_level = Level.FINEST;
                break;
            case 0:
                log_level = Level.FINER;
                break;
            case 1:
                log_level = Level.FINE;
                break;
            case 2:
                log_level = Level.INFO;
                break;
            case 3:
                log_level = Level.WARNING;
                break;
            case 4:
                log_level = Level.SEVERE;
                break;
            default:
                log_level = Level.OFF;
                break;
        }
        if (root.isLoggable(log_level)) {
            LogRecord lr = new LogRecord(log_level, message);
            lr.setLoggerName(root.getName());
            if (file != null) {
                // The source is the file's base name without ".c", or "JNI" for an empty path,
                // with the line in parentheses, e.g. "/src/tun.c" and 42 give "tun (42)".
                lr.setSourceClassName((file.isEmpty()) ? "JNI" : new File(file).getName().replace(".c", ""));
                lr.setSourceMethodName("(" + line + ")");
            }
            root.log(lr);
        }
    }
}
