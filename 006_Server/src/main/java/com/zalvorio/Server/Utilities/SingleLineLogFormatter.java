/*
 * Formats each log record as one line: medium-style date, medium-style time, then the raw message,
 * ending with the platform line separator. Message parameters are not substituted, and any thrown
 * exception in the record is not printed.
 */
package com.zalvorio.Server.Utilities;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SingleLineLogFormatter extends Formatter {

    private String lineSep = System.getProperty("line.separator");

    @Override
    public synchronized String format(LogRecord record) {

        // Falls back to "\n" when the line.separator property is missing.
        if (lineSep==null) {
            lineSep = "\n";
        }

        StringBuilder op = new StringBuilder();

            Date date = new Date(record.getMillis());

            String ds = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
            String ts = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
            op.append(ds).append(" ").append(ts).append(" ").append(record.getMessage()).append(lineSep);

        return op.toString();
    }

}
