/*
 * Writes messages at WARNING level to default.log in the event log folder, through a
 * java.util.logging Logger named after the application package. The shared instance creates the
 * folder when it is built. The logger and its appending FileHandler are set up lazily on the first
 * log call.
 */
package com.meldavo.logging;

import android.util.Log;

import com.meldavo.MultiEventsApplication;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class LogToFile {

    static LogToFile logToFile;
    
    Logger logger = null;

    FileHandler handler = null;
    
    public LogToFile()  {
        createLogFolder();
    }
    
    public static LogToFile getInstance()    {
        if (logToFile == null)    {
            logToFile = new LogToFile();
        }
        return logToFile;
    }
    
    private void createLogFolder() {
        File loggingFolder = new File(MultiEventsApplication.getInstance().getExternalEventLogFilePath());
        
        if (!loggingFolder.exists()) {
            // mkdir creates only the last path segment and its result is ignored; if the folder is
            // still missing, opening the FileHandler fails later and setLogger catches it.
            loggingFolder.mkdir();
        }
    }
    
    public void setLogger() {
        try {
            // Logger.getLogger returns the same instance for a name, so without this guard each
            // call would add another handler and every message would be written once more.
            if (handler == null || logger == null)    {
                // Append mode keeps earlier entries in default.log instead of truncating it.
                handler = new FileHandler(MultiEventsApplication.getInstance().getExternalEventLogFilePath() + "/default.log", true);

                logger = Logger.getLogger(MultiEventsApplication.getInstance().getApplicationPackage());

                logger.addHandler(handler);
            }
        } catch (Exception e) {
            // When the handler cannot be created, logger stays null and each later log call tries
            // setLogger again.
            Log.e("LogToFile", "Error setting logger");
            e.printStackTrace();
        }
        
    }
    
    public void log(String string)  {
        if (logger == null) {
            setLogger();
        }
        // setLogger may have failed, e.g. when the log file cannot be opened
        if (logger != null) {
            logger.warning(string);
        }
    }
}
