/*
 * Captures the device's logcat output from the main, radio and events buffers into a timestamped
 * text file in the debug output directory for as long as the service exists. onCreate opens the
 * file and starts a LogThread, which clears old entries, launches logcat and copies its lines into
 * the file. onDestroy interrupts that thread and destroys the logcat process it started. The
 * process handle is the one piece of state shared between the service's thread and LogThread.
 */
package com.lanretix.android.cheis.debug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class LogcatService extends Service {
    private static final String LOG_TAG = LogcatService.class.getSimpleName();

    /**
     * This is null when no capture is running, and also when opening the output file failed.
     */
    private LogThread mLogThread = null;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate()");
        super.onCreate();

        startThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand()");
        // Capture starts in onCreate, not here, so repeated start requests do not open another
        // file; START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();

        stopThread();
    }

    /**
     * The file is opened in append mode under a time-based name. If the open throws IOException,
     * no thread starts and mLogThread stays null. Once it is handed over, the stream belongs to
     * LogThread, which closes it.
     */
    private void startThread() {
        Log.d(LOG_TAG, "startThread()");
        try {
            String dir = FileUtils.getDebugOutputDir(this);
            String time = TimeUtils.getTimeStringForFileName(System.currentTimeMillis());
            String name = "logcat_" + time + ".txt";
            File file = new File(dir, name);
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);

            mLogThread = new LogThread(fileOutputStream);
            mLogThread.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "startThread()", e);
        }
    }

    /**
     * Interrupting alone would not end a thread blocked in readLine. Destroying the process ends
     * its output, so run leaves the loop and closes the file. If logcat has not been launched yet,
     * mProcess is null here; the thread then finds itself interrupted before entering the loop and
     * destroys the process in its finally block.
     */
    private void stopThread() {
        Log.d(LOG_TAG, "stopThread()");

        if (mLogThread != null) {
            mLogThread.interrupt();
            Process process = mLogThread.mProcess;
            if (process != null) {
                process.destroy();
            }
            mLogThread = null;
        }
    }

    static class LogThread extends Thread {
        private FileOutputStream mFileOutputStream;
        /**
         * This field is volatile because LogThread writes it while the service's thread reads it
         * in stopThread.
         */
        private volatile Process mProcess;

        LogThread(FileOutputStream fileOutputStream) {
            super("LogThread");
            Log.d(LOG_TAG, "LogThread()");

            mFileOutputStream = fileOutputStream;
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, "run()");
            BufferedOutputStream outputStream = new BufferedOutputStream(mFileOutputStream);
            BufferedReader reader = null;
            try {
                // Clearing first means the file holds only entries logged after capture began.
                clearLog();

                String command0 = "logcat";
                String command1 = "-v";
                String command2 = "threadtime";
                String command3 = "-b";
                String command4 = "main";
                String command5 = "-b";
                String command6 = "radio";
                String command7 = "-b";
                String command8 = "events";

                // The -v threadtime option prints the date, time, process and thread ids on each
                // line. Each -b option adds one buffer to read.
                String[] commandData = { command0, command1, command2, command3, command4, command5, command6, command7, command8 };
                Process process = Runtime.getRuntime().exec(commandData);
                mProcess = process;
                reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8), 1024);

                // readLine strips the line terminator, so "\n" is added back. Output goes through
                // a BufferedOutputStream, so data may reach the file only on flush or close.
                while (!isInterrupted()) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    line += "\n";
                    outputStream.write(line.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "run()", e);
            } finally {
                // Each cleanup step sits in its own try block, so a failing flush still lets the
                // reader and the file be closed.
                if (mProcess != null) {
                    mProcess.destroy();
                }
                try {
                    outputStream.flush();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "run()", e);
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "run()", e);
                }
                try {
                    outputStream.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "run()", e);
                }
            }
        }

        /**
         * The clearing process is started but its result is not awaited.
         */
        private void clearLog() throws IOException {
            Log.d(LOG_TAG, "clearLog()");
            String command0 = "logcat";
            String command1 = "-c";
            String[] commandData = {command0, command1};
            Runtime.getRuntime().exec(commandData);
        }
    }
}
