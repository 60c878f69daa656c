/*
 * Keeps log lines in one process-wide StringBuffer reached through getInstance.
 * getStringFromLogBuffer takes out and clears what has built up.
 */
package com.meldavo.logging;

public class LogToBuffer {

    static LogToBuffer logToBuffer;
    
    StringBuffer stringBuffer = new StringBuffer();
    
    public static LogToBuffer getInstance()    {
        if (logToBuffer == null)    {
            logToBuffer = new LogToBuffer();
        }
        return logToBuffer;
    }

    public void log(String string)  {
        if (stringBuffer == null)   {
            stringBuffer = new StringBuffer();
        }

        stringBuffer.append(System.getProperty("line.separator"));
        // Each entry is the platform line separator, the text, then "\n".
        stringBuffer.append(string + "\n");
    }

    public String getStringFromLogBuffer()  {

        String bufferString = "";

        if (stringBuffer != null)   {
            bufferString = stringBuffer.toString();
        }

        // The buffer is replaced, so each call returns only what was logged since the last call.
        // Example: after log("a"), one call returns the separator plus "a\n", and the next returns
        // "".
        stringBuffer = new StringBuffer();

        return bufferString;
    }

}
