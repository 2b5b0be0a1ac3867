/*
 * Turns a throwable's full stack trace, causes included, into a string by printing it to a
 * PrintWriter over a StringWriter.
 */
package caltavel.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtil {

    public static String dumpStackTrace(Throwable throwable) {
        StringWriter result = new StringWriter();
        PrintWriter writer = new PrintWriter(result);
        throwable.printStackTrace(writer);
        // Flushing moves anything the PrintWriter buffered into the StringWriter before it is
        // read.
        writer.flush();
        return result.toString();
    }
}
