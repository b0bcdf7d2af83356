// Stand-in for the MiLink log module: one Logger for each client id.
package com.mi.milink.log;

import com.mi.milink.log.logger.Logger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MiLinkLog {

    private static final Map<Integer, Logger> sLoggers = new ConcurrentHashMap<>();

    private MiLinkLog() {
    }

    /**
     * An id whose client has set no log file logs to logcat alone.
     */
    public static Logger get(int id) {
        return sLoggers.computeIfAbsent(id, key -> new Logger(null));
    }

    /**
     * MiLinkClient names its log file here, so that the Logger of its id appends to it.
     */
    public static void setLogFile(int id, File file) {
        sLoggers.put(id, new Logger(file));
    }
}
