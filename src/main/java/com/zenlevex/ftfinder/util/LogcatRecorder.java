/*
 * Copies this process's logcat output into a daily file under AppPaths.logDir. A lazily created
 * singleton records the process id and creates the directory. start runs a LogcatReader thread
 * that executes a logcat command and reads its output line by line. Each line that contains the
 * pid is appended with the current time in front. When the stream ends or reading fails, the
 * thread destroys the process and closes the reader and the file.
 */
package com.zenlevex.ftfinder.util;

import android.content.Context;

import com.zenlevex.ftfinder.bean.AppPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatRecorder {

    /**
     * The first getInstance call creates the recorder; later calls return it and ignore the
     * context they pass.
     */
    private static LogcatRecorder instance;
    /**
     * Static, and reassigned from AppPaths.logDir each time initLogDir runs.
     */
    private static String logDirectory;
    private LogcatReader logcatThread = null;

    private int processId;

    private LogcatRecorder(Context ctx) {
        initLogDir(ctx);
        processId = android.os.Process.myPid();
    }

    public static LogcatRecorder getInstance(Context context) {
        if(instance == null) {
            instance = new LogcatRecorder(context);
        }
        return instance;
    }

    /**
     * The reader thread is built on the first call from the stored pid and directory.
     */
    public void start() {
        if(logcatThread == null) {
            logcatThread = new LogcatReader(String.valueOf(processId), logDirectory);
        }
        logcatThread.start();
    }

    public void initLogDir(Context context) {
        logDirectory = AppPaths.logDir;
        File logDir = new File(logDirectory);
        if (!logDir.exists()) {
            // use mkdirs if more than one layer directory structure need to
            // be created
            logDir.mkdirs();
        }
    }

    private class LogcatReader extends Thread {

        private BufferedReader reader = null;
        private Process process;
        private boolean running = true;
        private String pid;
        String command = null;

        private FileOutputStream output = null;

        /**
         * Initializes a new instance of the <code>LogcatReader</code> class.
         */
        public LogcatReader(String pid, String logDir) {
            this.pid = pid;
            try {
                // Opened in append mode, so runs on the same day add to one Finder-yyyy-MM-dd.log
                // file. If opening fails, output stays null and lines are still read but never
                // written.
                output = new FileOutputStream(new File(logDir, "Finder-" + DateFormats.today() + ".log"), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            command = "logcat *:e *:i | grep \"(" + this.pid + ")\"";
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()), 1024);
                String line = reader.readLine();
                while (running && (line != null)) {
                    if (!running) {
                        break;
                    }

                    // Keeps only non-empty lines that contain the pid text. This is a plain
                    // substring match, so any line holding those digits passes.
                    if ((line.length() != 0) && output != null && line.contains(pid)) {
                        output.write((DateFormats.now() + "  " + line + "\n").getBytes());
                    }

                    line = reader.readLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after a normal end and after an IOException. The logcat process is
                // destroyed first, then the reader and file are closed and their fields cleared.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                
                if(reader != null){
                	try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
                
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output = null;
                }
            }
        }
    }
    public static class DateFormats {

        /**
         * A new SimpleDateFormat is made on each call, using the default locale and time zone.
         */
        public static String today() {
            return new SimpleDateFormat("yyyy-MM-dd").format(
                    new Date(System.currentTimeMillis()));
        }

        public static String now() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    new Date(System.currentTimeMillis()));
        }
    }
}
