// Stand-in for the MiLink log module's Logger: logcat, and the log file of its client.
package com.mi.milink.log.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Logger {

    private final File mFile;

    public Logger(File file) {
        mFile = file;
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
        append(tag + ": " + msg);
    }

    public void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
        append(tag + ": " + msg + '\n' + Log.getStackTraceString(t));
    }

    private synchronized void append(String line) {
        if (mFile == null) {
            return;
        }
        try (Writer writer = new FileWriter(mFile, true)) {
            writer.write(line + '\n');
        } catch (IOException e) {
            Log.w("Logger", "append to " + mFile + " failed:" + e);
        }
    }
}
